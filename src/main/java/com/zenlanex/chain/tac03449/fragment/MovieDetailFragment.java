/*
 * Shows one movie from arguments filled by MovieFragment: its comment as the title, a thumbnail
 * loaded from IMAGE_PATH, and a tap on the thumbnail that plays MOVIE_PATH in YouTubeActivity.
 * createView builds parent before onActivityCreated reads its views.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.content.Intent;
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
import com.zenlanex.chain.tac03449.YouTubeActivity;

public class MovieDetailFragment extends AbstractFragment {
    static final String TITLE = "TITLE";
    static final String VIEW_DATE = "VIEW_DATE";
    static final String COMMENT = "COMMENT";
    static final String PLAY_TIME = "PLAY_TIME";
    static final String IMAGE_PATH = "IMAGE_PATH";

    /**
     * Set in createView and read in onActivityCreated; holds the movie_item row.
     */
    private ScrollView parent = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();

        // The text shown as the title is the COMMENT argument, as in the list rows.
        String comment = bundle.getString(COMMENT);
        final String imagePath = bundle.getString(IMAGE_PATH);
        final String moviePath = bundle.getString("MOVIE_PATH");

        TextView title = parent.findViewById(R.id.title_textView);
        title.setText(comment);

        final ImageView thumbnailImageView = parent.findViewById(R.id.thumbnail_imageView);
        // A null result leaves the thumbnail's layout image in place.
        FetchImageTask fetchClipTask = new FetchImageTask() {
            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    thumbnailImageView.setImageBitmap(result);
                }
            }
        };
        fetchClipTask.execute(imagePath);

        thumbnailImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), YouTubeActivity.class);
                // The movie path is passed on under the same "MOVIE_PATH" key it arrived with.
                intent.putExtra("MOVIE_PATH", moviePath);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        ImageView imageView = parent.findViewById(R.id.movie_mark_new_imageView);
        imageView.setVisibility(View.GONE);

        // No network list is loaded for this screen, so the progress indicator stops once the
        // views are bound.
        finishProgress();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // The ScrollView lets a long comment scroll; the row is inflated without attaching it and
        // added by hand as the ScrollView's only child.
        parent = new ScrollView(getActivity().getApplicationContext());

        LinearLayout view = (LinearLayout)inflater.inflate(R.layout.movie_item, container, false);
        parent.addView(view);

        return parent;
    }
}
