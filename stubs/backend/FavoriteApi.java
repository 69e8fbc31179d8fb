// Stand-in backend (the app's own server can't be had): favourite shop endpoints, written from the app's callers.

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * /api/favorite: WebFragment's favoriteadd: link and CommonAdapter (sid, act add/delete).
 * /api/user/favorite: FavoriteAPI from MainActivity's OK (sid, a comma list such as "501,503,"),
 * the user's whole set of favourites. The user's favourites are kept in "favorites" (shop ids).
 */
public class FavoriteApi {

	public static void register() {
		Backend.route("/api/favorite", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				String sid = request.get("sid", "");
				String act = request.get("act", "");
				if (Backend.shop(sid) == null) {
					return Backend.status("404").put("message", "no shop " + sid);
				}
				JSONArray favorites = favorites(request.user());
				int index = indexOf(favorites, sid);
				if (act.equals("add")) {
					if (index < 0) {
						favorites.put(sid);
					}
				} else if (act.equals("delete")) {
					if (index >= 0) {
						favorites.remove(index);
					}
				} else {
					return Backend.status("400").put("message", "act must be add or delete");
				}
				return Backend.ok().put("favorites", favorites);
			}
		});
		Backend.route("/api/user/favorite", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONArray chosen = new JSONArray();
				for (String sid : request.get("sid", "").split(",")) {
					if (sid.isEmpty()) {
						continue;
					}
					if (Backend.shop(sid) == null) {
						return Backend.status("404").put("message", "no shop " + sid);
					}
					if (indexOf(chosen, sid) < 0) {
						chosen.put(sid);
					}
				}
				request.user().put("favorites", chosen);
				return Backend.ok().put("favorites", chosen);
			}
		});
	}

	/** The user's favourite shop ids, made empty when the user has none yet. */
	static JSONArray favorites(JSONObject user) throws JSONException {
		JSONArray favorites = user.optJSONArray("favorites");
		if (favorites == null) {
			favorites = new JSONArray();
			user.put("favorites", favorites);
		}
		return favorites;
	}

	static int indexOf(JSONArray ids, String id) throws JSONException {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.getString(i).equals(id)) {
				return i;
			}
		}
		return -1;
	}
}
