// Stand-in backend (the app's own server can't be had): push read and detail endpoints, written from the app's callers.

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /api/push act=read: MainActivity (push_id path), both PushDialogActivity copies and
 * PushStatusUpdateAPI. The push is named by its push_key (pk) or its id (pid), both from the data
 * file's "pushes"; the ids the user has read are kept in "read_pushes".
 * /api/push/detail: both PushDialogActivity copies (act=receive, kept in "received_pushes") and
 * PushDetailApi (act=read) → contents_type, shop_name, send_date, link.
 */
public class PushApi {

	public static void register() {
		Backend.route("/api/push", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				if (!request.get("act", "").equals("read")) {
					return Backend.status("400").put("message", "act must be read");
				}
				JSONObject push = push(request.get("pk", ""), request.get("pid", ""));
				if (push == null) {
					return Backend.status("404").put("message", "no push pk=" + request.get("pk", "") + " pid=" + request.get("pid", ""));
				}
				mark(request.user(), "read_pushes", push);
				return Backend.ok().put("id", push.getString("id")).put("status", "1");
			}
		});
		Backend.route("/api/push/detail", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				String act = request.get("act", "");
				if (!act.equals("read") && !act.equals("receive")) {
					return Backend.status("400").put("message", "act must be read or receive");
				}
				JSONObject push = push(request.get("pk", ""), "");
				if (push == null) {
					return Backend.status("404").put("message", "no push pk=" + request.get("pk", ""));
				}
				mark(request.user(), act.equals("read") ? "read_pushes" : "received_pushes", push);
				JSONObject answer = Backend.ok();
				answer.put("contents_type", push.getString("contents_type"));
				answer.put("shop_name", push.getString("shop_name"));
				answer.put("send_date", push.getString("send_date"));
				answer.put("link", push.getString("link"));
				return answer;
			}
		});
	}

	/** Adds the push's id to the user's list of that name, once. */
	static void mark(JSONObject user, String name, JSONObject push) throws Exception {
		JSONArray ids = user.optJSONArray(name);
		if (ids == null) {
			ids = new JSONArray();
			user.put(name, ids);
		}
		if (FavoriteApi.indexOf(ids, push.getString("id")) < 0) {
			ids.put(push.getString("id"));
		}
	}

	/** The push of the data file with this push_key or id, or null. */
	static JSONObject push(String pushKey, String id) throws Exception {
		JSONArray pushes = Backend.data.getJSONArray("pushes");
		for (int i = 0; i < pushes.length(); i++) {
			JSONObject push = pushes.getJSONObject(i);
			if ((!pushKey.isEmpty() && push.getString("push_key").equals(pushKey))
					|| (!id.isEmpty() && push.getString("id").equals(id))) {
				return push;
			}
		}
		return null;
	}
}
