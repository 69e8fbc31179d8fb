// Stand-in backend (the app's own server can't be had): account endpoints (settings, restore, password), written from the app's callers.

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /api/user/setting: WebFragment's setting: link (GET, pf push and sf sound, "1" or "0").
 * /api/user/logincode: DataRestoreDialogFragment through UserLoginApi (exchange_code) and
 * WebFragment's restore-do: link (user_id and exchange_code): the user whose exchange_code (and
 * user_id, when sent) match is handed over to the calling uid, which gets its member number and
 * profile; "201" when none matches. /api/user/password-reset: UserPasswordResetApi (exchange_code):
 * the re-notice mail is sent to that user's mail address (counted in "password_mails").
 */
public class AccountApi {

	public static void register() {
		Backend.route("/api/user/setting", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				String push = request.get("pf", "");
				String sound = request.get("sf", "");
				if (!push.matches("[01]") || !sound.matches("[01]")) {
					return Backend.status("801").put("message", "設定値が正しくありません。");
				}
				JSONObject user = request.user();
				user.put("push", push.equals("1"));
				user.put("sound", sound.equals("1"));
				return Backend.ok();
			}
		});
		Backend.route("/api/user/logincode", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				String uid = request.get("uid", "");
				JSONObject from = byCode(request.get("exchange_code", ""), request.get("user_id"));
				if (from == null || from.getString("uid").equals(uid)) {
					return Backend.status("201").put("message", "引継ぎコードが正しくありません。");
				}
				JSONObject user = request.user();
				JSONObject item = new JSONObject();
				for (String field : UserApi.PROFILE) {
					user.put(field, from.optString(field));
					item.put(field, from.optString(field));
				}
				user.put("user_id", from.getString("user_id"));
				user.put("restored_from", from.getString("uid"));
				from.put("handed_over_to", uid);
				item.put("user_id", from.getString("user_id"));
				return Backend.ok().put("items", new JSONArray().put(item));
			}
		});
		Backend.route("/api/user/password-reset", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONObject user = byCode(request.get("exchange_code", ""), null);
				if (user == null) {
					return Backend.status("801").put("message", "引継ぎコードが正しくありません。");
				}
				if (user.optString("mail").isEmpty()) {
					return Backend.status("801").put("message", "メールアドレスが登録されていません。");
				}
				user.put("password_mails", user.optInt("password_mails") + 1);
				return Backend.ok();
			}
		});
	}

	/** The user with this exchange code (and member number, when given), or null. */
	static JSONObject byCode(String code, String userId) throws Exception {
		if (code.isEmpty()) {
			return null;
		}
		JSONArray uids = Backend.users.names();
		for (int i = 0; uids != null && i < uids.length(); i++) {
			JSONObject user = Backend.users.getJSONObject(uids.getString(i));
			if (code.equals(user.optString("exchange_code"))
					&& (userId == null || userId.equals(user.getString("user_id")))) {
				return user;
			}
		}
		return null;
	}
}
