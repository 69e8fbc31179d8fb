// Stand-in backend (the app's own server can't be had): endpoints for the tests, to read and set its state.

import java.util.Map;

import org.json.JSONObject;

/**
 * GET /stub/state?uid=U: the user's state ({} when unknown); without uid all users and the app data.
 * POST /stub/set?appversion=V: the store version /api/appversion answers; initial_type=T: the
 * screen /api/topmenu names after the first registration (6 is the talk); with uid=U, every other
 * parameter is set on that user (numbers, true/false and {...} objects typed). POST /stub/reset:
 * reads the data file anew and forgets every user.
 */
public class StubApi {

	public static void register() {
		Backend.route("/stub/state", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				if (request.has("uid")) {
					JSONObject user = Backend.users.optJSONObject(request.get("uid"));
					return user == null ? new JSONObject() : user;
				}
				return new JSONObject().put("users", Backend.users).put("app", Backend.data.getJSONObject("app"));
			}
		});
		Backend.route("/stub/set", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONObject answer = Backend.ok();
				if (request.has("appversion")) {
					Backend.data.getJSONObject("app").put("version", request.get("appversion"));
					answer.put("app", Backend.data.getJSONObject("app"));
				}
				if (request.has("initial_type")) {
					Backend.data.getJSONObject("topmenu").put("initial_type", request.get("initial_type"));
				}
				if (request.has("uid")) {
					JSONObject user = request.user();
					for (Map.Entry<String, String> entry : request.params.entrySet()) {
						if (!entry.getKey().equals("uid") && !entry.getKey().equals("appversion")) {
							user.put(entry.getKey(), typed(entry.getValue()));
						}
					}
					answer.put("user", user);
				}
				return answer;
			}
		});
		Backend.route("/stub/reset", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				Backend.load();
				return Backend.ok();
			}
		});
	}

	static Object typed(String value) throws Exception {
		if (value.startsWith("{")) {
			return new JSONObject(value);
		}
		if (value.equals("true") || value.equals("false")) {
			return Boolean.valueOf(value);
		}
		try {
			Integer number = Integer.valueOf(value);
			return number.toString().equals(value) ? number : value;
		} catch (NumberFormatException e) {
			return value;
		}
	}
}
