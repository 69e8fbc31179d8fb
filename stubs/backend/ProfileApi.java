// Stand-in backend (the app's own server can't be had): profile endpoints, written from the app's callers.

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * /api/shop/getprofileitemname: the form's three titles (MenuActivity, WebFragment, ProfileNameAPI).
 * /api/shop/getprofileitems: the form and its questions (the shop's own, in shop_items, or else the
 * common ones) with the user's answers (ProfileActivity, AccountDialogFragment).
 * /api/shop/update-profiles: saves the form and the answers (same callers); a shop id that names no
 * shop is refused.
 */
public class ProfileApi {

	/** The form fields that update-profiles also sends as contents entries. */
	static final String[] FORM = {"name", "kana", "birthday", "gender"};

	public static void register() {
		Backend.route("/api/shop/getprofileitemname", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONObject titles = Backend.data.getJSONObject("profile").getJSONObject("titles");
				JSONObject names = new JSONObject();
				names.put("name", titles.getString("name"));
				names.put("kana", titles.getString("kana"));
				names.put("birthday", titles.getString("birthday"));
				// ProfileNameAPI reads the same titles under these keys.
				names.put("name_title", titles.getString("name"));
				names.put("kana_title", titles.getString("kana"));
				names.put("birthdayTitle", titles.getString("birthday"));
				return Backend.ok().put("names", names);
			}
		});
		Backend.route("/api/shop/getprofileitems", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				return items(request.user(), request.get("msid", ""));
			}
		});
		Backend.route("/api/shop/update-profiles", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONArray contents;
				try {
					contents = new JSONArray(request.get("contents", "[]"));
				} catch (JSONException e) {
					return new JSONObject().put("status", "400").put("message", "contents is not a JSON array");
				}
				if (request.has("msid") && Backend.shop(request.get("msid")) == null) {
					return new JSONObject().put("status", "404").put("message", "店舗が見つかりません");
				}
				JSONObject user = request.user();
				for (String field : FORM) {
					if (request.has(field)) {
						user.put(field, request.get(field));
					}
				}
				JSONObject answers = user.optJSONObject("answers");
				if (answers == null) {
					answers = new JSONObject();
					user.put("answers", answers);
				}
				for (int i = 0; i < contents.length(); i++) {
					JSONObject content = contents.getJSONObject(i);
					if (Arrays.asList(FORM).contains(content.getString("item_id"))) {
						continue;
					}
					JSONArray values = content.optJSONArray("value");
					JSONArray kept = new JSONArray();
					for (int j = 0; values != null && j < values.length(); j++) {
						kept.put(values.get(j).toString());
					}
					answers.put(content.getString("item_id"), kept);
				}
				return new JSONObject().put("status", "200").put("message", "");
			}
		});
	}

	/** The form's flags, the user's values and each question with the user's answers. */
	static JSONObject items(JSONObject user, String msid) throws JSONException {
		JSONObject profile = Backend.data.getJSONObject("profile");
		JSONObject display = profile.getJSONObject("display");
		JSONObject required = profile.getJSONObject("required");
		JSONObject answer = Backend.ok();
		answer.put("user_id", user.getString("user_id"));
		answer.put("name_display_flg", display.getBoolean("name"));
		answer.put("name_value", user.optString("name"));
		answer.put("name_kana_display_flg", display.getBoolean("kana"));
		answer.put("kana_value", user.optString("kana"));
		answer.put("birthday_display_flg", display.getBoolean("birthday"));
		answer.put("birthday_value", user.optString("birthday").replace("-", ""));
		answer.put("birthday_required_flg", required.getBoolean("birthday"));
		answer.put("gender_display_flg", display.getBoolean("gender"));
		answer.put("gender_value", user.optString("gender", "99"));
		answer.put("gender_required_flg", required.getBoolean("gender"));

		JSONObject answers = user.optJSONObject("answers");
		JSONArray questions = profile.getJSONObject("shop_items").optJSONArray(msid);
		if (questions == null) {
			questions = profile.getJSONArray("items");
		}
		JSONArray items = new JSONArray();
		for (int i = 0; i < questions.length(); i++) {
			JSONObject item = new JSONObject(questions.getJSONObject(i).toString());
			JSONArray value = new JSONArray();
			JSONArray given = answers == null ? null : answers.optJSONArray(item.getString("item_id"));
			for (int j = 0; given != null && j < given.length(); j++) {
				value.put(new JSONObject().put("answer", given.getString(j)));
			}
			item.put("value", value);
			items.put(item);
		}
		answer.put("items", items);
		return answer;
	}
}
