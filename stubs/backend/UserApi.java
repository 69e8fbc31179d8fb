// Stand-in backend (the app's own server can't be had): user endpoints, written from the app's callers.

import org.json.JSONException;
import org.json.JSONObject;

/**
 * /api/user/regist: UserRegistApi (GET, query) and RegistTokenAPI (POST form, at app start, with
 * android_id), ProfileActivity, AccountDialogFragment and UserSegmentApi (profile fields).
 * /api/notice/judge: NoticeJudgeApi (GET, state 1 rate, 2 later, 3 don't rate).
 */
public class UserApi {

	/** The profile fields a registration may send, kept as sent. */
	static final String[] PROFILE = {"name", "kana", "tel", "mail", "birthday", "gender"};
	/** The device fields a registration may send. */
	static final String[] DEVICE = {"msid", "rid", "ua", "android_id"};

	public static void register() {
		Backend.route("/api/user/regist", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				return regist(request);
			}
		});
		Backend.route("/api/notice/judge", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				String state = request.get("state", "");
				if (!state.equals("1") && !state.equals("2") && !state.equals("3")) {
					return Backend.status("400").put("message", "state must be 1, 2 or 3");
				}
				JSONObject user = request.user();
				user.put("judge", Integer.parseInt(state));
				user.put("judge_starts", user.optInt("starts"));
				return Backend.ok();
			}
		});
	}

	/** Makes or updates the uid's user and answers with its profile and whether to ask for a rating. */
	static JSONObject regist(Backend.Request request) throws JSONException {
		// A shop id that names no shop is refused with a message to show (UserSegmentApi's 801).
		if (request.has("msid") && Backend.shop(request.get("msid")) == null) {
			return Backend.status("801").put("message", "店舗が見つかりません");
		}
		JSONObject user = request.user();
		for (String field : PROFILE) {
			if (request.has(field)) {
				user.put(field, request.get(field));
			}
		}
		for (String field : DEVICE) {
			if (request.has(field)) {
				user.put(field, request.get(field));
			}
		}
		if (!user.has("introduce_key")) {
			user.put("introduce_key", "K" + user.getString("user_id"));
		}
		// An app start sends the device id; the profile forms don't.
		if (request.has("android_id")) {
			user.put("starts", user.optInt("starts") + 1);
		}

		JSONObject answer = Backend.ok();
		answer.put("uid", user.getString("uid"));
		answer.put("user_id", user.getString("user_id"));
		for (String field : PROFILE) {
			answer.put(field, user.optString(field));
		}
		answer.put("introduce_type", Backend.data.getString("introduce_type"));
		answer.put("introduce_key", user.getString("introduce_key"));
		answer.put("suggest_judge", suggestJudge(user));
		answer.put("suggest_text", Backend.data.getJSONObject("suggest").getString("text"));
		return answer;
	}

	/**
	 * A rating is asked for once the user has started the app suggest.after_starts times since the
	 * last "later" (or ever), and never after "rate" or "don't rate".
	 */
	static boolean suggestJudge(JSONObject user) throws JSONException {
		int judge = user.optInt("judge");
		if (judge == 1 || judge == 3) {
			return false;
		}
		int after = Backend.data.getJSONObject("suggest").getInt("after_starts");
		return user.optInt("starts") - user.optInt("judge_starts") >= after;
	}
}
