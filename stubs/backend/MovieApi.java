// Stand-in backend (the app's own server can't be had): movie list endpoint, written from the app's callers.

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /api/movie: MovieAPI (POST, limit_count) → items{id, comment, image_path, movie_path}, the
 * movies of the data file in their order, at most limit_count of them.
 */
public class MovieApi {

	public static void register() {
		Backend.route("/api/movie", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONArray movies = Backend.data.getJSONArray("movies");
				int limit = Integer.parseInt(request.get("limit_count", "99999"));
				JSONArray items = new JSONArray();
				for (int i = 0; i < movies.length() && i < limit; i++) {
					items.put(new JSONObject(movies.getJSONObject(i).toString()));
				}
				return Backend.ok().put("items", items);
			}
		});
	}
}
