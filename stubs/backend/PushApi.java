// Stand-in backend (the app's own server can't be had): push read endpoint, written from the app's callers.

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /api/push act=read: MainActivity (push_id path), both PushDialogActivity copies and
 * PushStatusUpdateAPI. The push is named by its push_key (pk) or its id (pid), both from the data
 * file's "pushes"; the ids the user has read are kept in "read_pushes".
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
				JSONObject user = request.user();
				JSONArray read = user.optJSONArray("read_pushes");
				if (read == null) {
					read = new JSONArray();
					user.put("read_pushes", read);
				}
				if (FavoriteApi.indexOf(read, push.getString("id")) < 0) {
					read.put(push.getString("id"));
				}
				return Backend.ok().put("id", push.getString("id")).put("status", "1");
			}
		});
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
