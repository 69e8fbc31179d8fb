// Stand-in backend (the app's own server can't be had): push list endpoint, written from the app's callers.

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /api/news: PushListAPI (POST, limit_count) → items{id, shop_id, shop_name, comment, send_date,
 * status, contents_id, contents_type, push_key, title, link}: the pushes of the data file, newest
 * first, at most limit_count; status "1" for those the user has read (/api/push act=read), else "0".
 */
public class NewsApi {

	public static void register() {
		Backend.route("/api/news", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONArray pushes = Backend.data.getJSONArray("pushes");
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (int i = 0; i < pushes.length(); i++) {
					list.add(pushes.getJSONObject(i));
				}
				Collections.sort(list, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject one, JSONObject two) {
						return two.optString("send_date").compareTo(one.optString("send_date"));
					}
				});
				JSONArray read = request.user().optJSONArray("read_pushes");
				int limit = Integer.parseInt(request.get("limit_count", "10"));
				JSONArray items = new JSONArray();
				for (int i = 0; i < list.size() && i < limit; i++) {
					JSONObject item = new JSONObject(list.get(i).toString());
					item.put("status", read != null && FavoriteApi.indexOf(read, item.getString("id")) >= 0 ? "1" : "0");
					items.put(item);
				}
				return Backend.ok().put("items", items);
			}
		});
	}
}
