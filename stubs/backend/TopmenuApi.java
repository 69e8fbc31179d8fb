// Stand-in backend (the app's own server can't be had): top menu and app version endpoints, written from the app's callers.

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /api/topmenu: TopmenuAPI (POST, titles and force_update_flg) and ProfileActivity (GET, header,
 * initial_type, and the talk shop when branch_shop_id is sent). /api/topmenu/menu: the hamburger
 * entries (MainActivity, MenuActivity). /api/appversion: the store version (MenuActivity).
 */
public class TopmenuApi {

	public static void register() {
		Backend.route("/api/topmenu", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONObject topmenu = Backend.data.getJSONObject("topmenu");
				JSONObject answer = Backend.ok();
				JSONObject titles = topmenu.getJSONObject("titles");
				JSONArray names = titles.names();
				for (int i = 0; names != null && i < names.length(); i++) {
					answer.put(names.getString(i), titles.getString(names.getString(i)));
				}
				answer.put("force_update_flg", topmenu.getString("force_update_flg"));
				answer.put("top_menu_header_image_path", topmenu.getString("header_image_path"));
				answer.put("top_menu_heder_text_color", topmenu.getString("header_text_color"));
				answer.put("top_menu_header_color", topmenu.getString("header_color"));
				answer.put("initial_type", topmenu.getString("initial_type"));
				if (request.has("branch_shop_id")) {
					JSONObject talk = topmenu.getJSONObject("talk");
					JSONObject shop = Backend.shop(talk.getString("branch_shop_id"));
					answer.put("multi_flg", talk.getString("multi_flg"));
					answer.put("talk_movie_flg", talk.getString("talk_movie_flg"));
					answer.put("branch_shop_id", shop.getString("id"));
					answer.put("branch_shop_name", shop.getString("name"));
				}
				return answer;
			}
		});
		Backend.route("/api/topmenu/menu", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				return new JSONArray(Backend.data.getJSONArray("menu").toString());
			}
		});
		Backend.route("/api/appversion", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONObject app = Backend.data.getJSONObject("app");
				JSONObject answer = Backend.ok();
				answer.put("version", app.getString("version"));
				answer.put("store_url", app.getString("store_url") + request.get("package_id", ""));
				return answer;
			}
		});
	}
}
