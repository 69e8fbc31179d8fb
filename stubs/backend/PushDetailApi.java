// Stand-in backend (the app's own server can't be had): push detail, written from the app's callers.

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /api/push/detail: PushDetailApi (WebViewActivity push-detail) and both PushDialogActivity copies
 * (GET pk, act). The push of data "pushes" with that push_key; act=read adds its id to the user's
 * "read_pushes" (as /api/push does). Answers its contents_type, link, title, shop_name and send_date.
 */
public class PushDetailApi {

	public static void register() {
		Backend.route("/api/push/detail", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONArray pushes = Backend.data.getJSONArray("pushes");
				for (int i = 0; i < pushes.length(); i++) {
					JSONObject push = pushes.getJSONObject(i);
					if (push.getString("push_key").equals(request.get("pk"))) {
						if ("read".equals(request.get("act"))) {
							read(request.user(), push.getString("id"));
						}
						JSONObject answer = Backend.ok();
						for (String field : new String[]{"contents_type", "link", "title", "shop_name", "send_date"}) {
							answer.put(field, push.getString(field));
						}
						return answer;
					}
				}
				return Backend.status("404").put("message", "no push " + request.get("pk"));
			}
		});
	}

	/** Adds the push id to the user's read pushes once. */
	static void read(JSONObject user, String id) throws Exception {
		if (!user.has("read_pushes")) {
			user.put("read_pushes", new JSONArray());
		}
		JSONArray read = user.getJSONArray("read_pushes");
		for (int i = 0; i < read.length(); i++) {
			if (read.getString(i).equals(id)) {
				return;
			}
		}
		read.put(id);
	}
}
