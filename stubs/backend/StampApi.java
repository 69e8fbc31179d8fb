// Stand-in backend (the app's own server can't be had): stamp endpoints, written from the app's callers.

import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /api/stamp/codestamp: StampAuthApi (POST, query uid, seq, type) from StampCodeAuthActivity
 * (type 1, code "[-][count]NNNN": the last four digits are the code, a leading "-" takes stamps
 * back), MenuActivity and WebViewActivity (type 2, the scanned QR text as code),
 * StampBluetoothActivity (type 3, uuid, major_id, minor_id) and StampWifiActivity (type 4, ssid).
 * The card is stamp_cards' seq, or when seq is empty the card that holds the code, beacon or SSID.
 * The user's stamps are kept per card in stamps {seq: count}. Answers: 000 with total, remaining
 * and comp_flg; 401 the code, beacon or SSID is not the card's or its date is past; 402 more stamps
 * taken back than the card holds; 403 an entry marked daily used again the same day; 501 the card's
 * end date is past; 601 locked for LOCK_MINUTES after LOCK_FAILS failures in a row, 602 locked for
 * 24 hours after twice as many. A msid that names no shop is answered 401.
 */
public class StampApi {

	static final int LOCK_FAILS = 5;
	static final int LOCK_MINUTES = 30;

	public static void register() {
		Backend.route("/api/stamp/codestamp", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				return codestamp(request);
			}
		});
	}

	static JSONObject codestamp(Backend.Request request) throws Exception {
		JSONObject user = request.user();
		if (user.optLong("stamp_lock_until") > System.currentTimeMillis()) {
			return Backend.status(user.getString("stamp_lock"));
		}
		if (Backend.shop(request.get("msid", "")) == null) {
			return Backend.status("401");
		}
		String type = request.get("type", "");
		String code = request.get("code", "");
		boolean delete = false;
		int count = 1;
		String list;
		String field;
		if (type.equals("1")) {
			delete = code.startsWith("-");
			Matcher m = Pattern.compile("^-?(\\d*)(\\d{4})$").matcher(code);
			if (!m.matches()) {
				return fail(user);
			}
			count = m.group(1).isEmpty() ? 1 : Integer.parseInt(m.group(1));
			code = m.group(2);
			list = "codes";
			field = "code";
		} else if (type.equals("2")) {
			list = "codes";
			field = "code";
		} else if (type.equals("3")) {
			list = "beacons";
			field = "uuid";
			code = request.get("uuid", "");
		} else if (type.equals("4")) {
			list = "ssids";
			field = "ssid";
			code = request.get("ssid", "");
		} else {
			return Backend.status("400").put("message", "type must be 1, 2, 3 or 4");
		}

		// The card of the seq sent (any card when it is empty) with the entry that matches.
		String seq = request.get("seq", "");
		JSONArray cards = Backend.data.getJSONArray("stamp_cards");
		JSONObject card = null;
		JSONObject entry = null;
		for (int i = 0; i < cards.length() && entry == null; i++) {
			card = cards.getJSONObject(i);
			if (!seq.isEmpty() && !seq.equals(card.getString("seq"))) {
				continue;
			}
			JSONArray entries = card.getJSONArray(list);
			for (int j = 0; j < entries.length() && entry == null; j++) {
				JSONObject candidate = entries.getJSONObject(j);
				if (candidate.getString(field).equalsIgnoreCase(code)
						&& (!type.equals("3") || (candidate.getString("major_id").equals(request.get("major_id"))
								&& candidate.getString("minor_id").equals(request.get("minor_id"))))) {
					entry = candidate;
				}
			}
		}
		String today = LocalDate.now().toString();
		if (entry == null || today.compareTo(entry.optString("until", today)) > 0 || count < 1) {
			return fail(user);
		}
		user.put("stamp_fails", 0);
		if (today.compareTo(card.getString("end")) > 0) {
			return Backend.status("501");
		}

		seq = card.getString("seq");
		JSONObject stamps = user.optJSONObject("stamps");
		if (stamps == null) {
			stamps = new JSONObject();
			user.put("stamps", stamps);
		}
		int total = stamps.optInt(seq);
		if (delete) {
			if (total < count) {
				return Backend.status("402");
			}
			total -= count;
		} else {
			JSONObject taken = user.optJSONObject("stamp_taken");
			if (taken == null) {
				taken = new JSONObject();
				user.put("stamp_taken", taken);
			}
			String key = list + ":" + seq + ":" + code + (type.equals("3") ? ":" + request.get("major_id") + ":" + request.get("minor_id") : "");
			if (entry.optBoolean("daily") && today.equals(taken.optString(key))) {
				return Backend.status("403");
			}
			if (entry.optBoolean("daily")) {
				taken.put(key, today);
			}
			total += count;
		}
		stamps.put(seq, total);

		int max = card.getInt("max");
		JSONObject answer = Backend.ok();
		answer.put("seq", seq);
		answer.put("total", total);
		answer.put("remaining", Math.max(0, max - total));
		answer.put("comp_flg", total >= max);
		return answer;
	}

	/** A failed check: 401, or the lock it reaches (601 after LOCK_FAILS in a row, 602 after twice as many). */
	static JSONObject fail(JSONObject user) throws Exception {
		int fails = user.optInt("stamp_fails") + 1;
		user.put("stamp_fails", fails);
		if (fails % LOCK_FAILS != 0) {
			return Backend.status("401");
		}
		boolean day = fails >= 2 * LOCK_FAILS;
		user.put("stamp_lock", day ? "602" : "601");
		user.put("stamp_lock_until", System.currentTimeMillis() + (day ? 24 * 60 : LOCK_MINUTES) * 60000L);
		if (day) {
			user.put("stamp_fails", 0);
		}
		return Backend.status(user.getString("stamp_lock"));
	}
}
