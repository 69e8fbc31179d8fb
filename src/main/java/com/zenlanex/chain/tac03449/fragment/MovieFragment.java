/*
 * Lists movies in a scrolling vertical column. MovieAPI is given this fragment and started in
 * onActivityCreated; setList draws the rows and stops the progress indicator. Each row shows the
 * comment and a thumbnail loaded in the background, and a tap pushes a MovieDetailFragment holding
 * all six movie fields.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.FetchImageTask;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.api.MovieAPI;
import com.zenlanex.chain.tac03449.model.MovieModel;

import java.util.List;

public class MovieFragment extends AbstractFragment {

    /**
     * Vertical column inside the ScrollView that receives one row per movie.
     */
    private LinearLayout parent  = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new MovieAPI(this).load();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        ScrollView scrollView = new ScrollView(getActivity().getApplicationContext());
        parent = new LinearLayout(getActivity().getApplicationContext());
        parent.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(parent);
        return scrollView;
    }

    /**
     * Draws the rows first, then stops the progress indicator.
     */
    public void setList(List<MovieModel> list) {
        setListView(list);
        finishProgress();
    }

    private void setListView(List<MovieModel> list) {
        // An empty list shows a single no-movies view; the loop below then adds nothing.
        if (list.size() < 1) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.movie_no_item, null);
            parent.addView(view);
        }

        for (int index = 0; index < list.size(); index++) {
            final MovieModel movie = list.get(index);
            // Each row is a new movie_item inflation, so rows and their image views are never
            // shared.
            final View movieItem = getActivity().getLayoutInflater().inflate(R.layout.movie_item, null);
            movieItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();

                    // Keys match MovieDetailFragment's constants, plus "MOVIE_PATH", which that
                    // fragment reads by literal.
                    bundle.putString("TITLE", movie.getTitle());
                    bundle.putString("VIEW_DATE", movie.getViewDate());
                    bundle.putString("COMMENT", movie.getComment());
                    bundle.putString("PLAY_TIME", movie.getPlayTime());
                    bundle.putString("IMAGE_PATH", movie.getImagePath());
                    bundle.putString("MOVIE_PATH", movie.getMoviePath());

                    MovieDetailFragment fragment = new MovieDetailFragment();
                    fragment.setArguments(bundle);
                    addFragmentToStack(fragment);
                }
            });
            parent.addView(movieItem);
            movie(movie, movieItem, index);
        }
    }

    /**
     * Fills one row the same way MovieDetailFragment fills its view: comment as title, thumbnail
     * loaded in the background, new mark hidden.
     */
    private void movie(MovieModel item, View view, int index) {
        TextView title = view.findViewById(R.id.title_textView);
        title.setText(item.getComment());

        // Final so each background task writes its bitmap into its own row's image view.
        final ImageView thumbnailImageView = view.findViewById(R.id.thumbnail_imageView);
        FetchImageTask fetchClipTask = new FetchImageTask() {
            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    thumbnailImageView.setImageBitmap(result);
                }
            }
        };
        fetchClipTask.execute(item.getImagePath());

        ImageView imageView = view.findViewById(R.id.movie_mark_new_imageView);
        imageView.setVisibility(View.GONE);
    }
}
