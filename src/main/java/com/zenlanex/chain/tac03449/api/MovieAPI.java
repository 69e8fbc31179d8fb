/*
 * Fetches the movie list and passes it to the movie fragment, each item becoming a MovieModel with
 * its id, comment, image path and movie path.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.zenlanex.chain.tac03449.api.loader.PostLoader;
import com.zenlanex.chain.tac03449.fragment.MovieFragment;
import com.zenlanex.chain.tac03449.model.MovieModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieAPI extends AbstractAPI {

	private MovieFragment movieFragment = null;

	public MovieAPI(MovieFragment movieFragment) {
		super(movieFragment);
		this.movieFragment = movieFragment;
	}

	public void load () {
		// initLoader, unlike restartLoader, reuses a loader already registered under this id. A
		// second load on the same activity therefore delivers the earlier result instead of
		// posting a new request.
		movieFragment.getActivity().getSupportLoaderManager().initLoader(getMovieID(), null, this);
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		Context context = movieFragment.getActivity().getApplicationContext();
		// Every request asks for a limit_count of 99999, and there is no paging.
		params.add(new BasicNameValuePair("limit_count", "99999"));

		return new PostLoader (context, getMovieURL(),params);
	}

	@Override
	void loadFinish (JSONObject data) throws JSONException {
		List<MovieModel> list = new ArrayList<MovieModel>();
		JSONObject json = data;
		// No "items" key gives the fragment an empty list.
		if (json.has("items")) {
			JSONArray jsonArray = json.getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				MovieModel movie = new MovieModel();

				movie.setId(obj.getString("id"));
				movie.setComment(obj.getString("comment"));
				movie.setImagePath(obj.getString("image_path"));
				movie.setMoviePath(obj.getString("movie_path"));

				list.add(movie);
			}
		}
		movieFragment.setList (list);
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {}
}
