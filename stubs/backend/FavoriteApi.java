// Stand-in backend (the app's own server can't be had): favourite shop endpoints, written from the app's callers.

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The uid's favourites are kept in its state as "favorites": [shop ids].
 * /api/favorite: CommonAdapter's and WebFragment's buttons (POST sid, act=add|delete) → "000" when
 * done, "404" for an unknown shop, "400" for another act.
 * /api/user/favorite: MainActivity's OK (POST sid="3,7,") → the favourites become those shops.
 */
public class FavoriteApi {

	public static void register() {
		Backend.route("/api/favorite", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				String sid = request.get("sid", "");
				String act = request.get("act", "");
				if (!act.equals("add") && !act.equals("delete")) {
					return Backend.status("400").put("message", "act must be add or delete");
				}
				if (Backend.shop(sid) == null) {
					return Backend.status("404").put("message", "no shop " + sid);
				}
				JSONArray favorites = favorites(request.user());
				int index = indexOf(favorites, sid);
				if (act.equals("add") && index < 0) {
					favorites.put(sid);
				} else if (act.equals("delete") && index >= 0) {
					favorites.remove(index);
				}
				return Backend.ok();
			}
		});
		Backend.route("/api/user/favorite", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONArray favorites = new JSONArray();
				for (String sid : request.get("sid", "").split(",")) {
					if (Backend.shop(sid) != null && indexOf(favorites, sid) < 0) {
						favorites.put(sid);
					}
				}
				request.user().put("favorites", favorites);
				return Backend.ok();
			}
		});
	}

	/** The user's favourite shop ids, made empty when it has none. */
	static JSONArray favorites(JSONObject user) throws JSONException {
		if (!user.has("favorites")) {
			user.put("favorites", new JSONArray());
		}
		return user.getJSONArray("favorites");
	}

	static int indexOf(JSONArray ids, String id) {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.optString(i).equals(id)) {
				return i;
			}
		}
		return -1;
	}
}
