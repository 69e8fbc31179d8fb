// Stand-in backend (the app's own server can't be had): stamp-card actions of the stamp pages, written from the app's callers.

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stamp pages' actions (WebViewActivity's MyWebViewClient), all GET with msid and uid, on the
 * card of the shop msid (data "stamp_cards": seq, shop_id, max stamps, privilege, ticket_code).
 * The user keeps "stamps" {seq: count}, "memos" {seq: memo}, "next_dates" {seq: date} and
 * "tickets" [{complete_id, seq, privilege, used}].
 * /api/stamp/registmemo (memo), /api/stamp/registnextdate (date), /api/stamp/deletenextdate,
 * /api/stamp/stampreset: count back to 0. /api/stamp/ticket: a full card becomes a ticket (201
 * when the card is not full). /api/stamp/usestamp (complete_id, code: 204 when not the card's
 * ticket code) marks the ticket used; /api/stamp/privilegedel (complete_id) removes it.
 */
public class StampCardApi {

	/** One action on the user's card of the shop. */
	interface Action {
		JSONObject act(Backend.Request request, JSONObject user, JSONObject card, String seq) throws Exception;
	}

	public static void register() {
		route("/api/stamp/registmemo", new Action() {
			@Override
			public JSONObject act(Backend.Request request, JSONObject user, JSONObject card, String seq) throws Exception {
				of(user, "memos").put(seq, request.get("memo", ""));
				return Backend.ok();
			}
		});
		route("/api/stamp/registnextdate", new Action() {
			@Override
			public JSONObject act(Backend.Request request, JSONObject user, JSONObject card, String seq) throws Exception {
				if (request.get("date", "").isEmpty()) {
					return Backend.status("201").put("message", "date is required");
				}
				of(user, "next_dates").put(seq, request.get("date"));
				return Backend.ok();
			}
		});
		route("/api/stamp/deletenextdate", new Action() {
			@Override
			public JSONObject act(Backend.Request request, JSONObject user, JSONObject card, String seq) throws Exception {
				of(user, "next_dates").remove(seq);
				return Backend.ok();
			}
		});
		route("/api/stamp/stampreset", new Action() {
			@Override
			public JSONObject act(Backend.Request request, JSONObject user, JSONObject card, String seq) throws Exception {
				of(user, "stamps").put(seq, 0);
				return Backend.ok();
			}
		});
		route("/api/stamp/ticket", new Action() {
			@Override
			public JSONObject act(Backend.Request request, JSONObject user, JSONObject card, String seq) throws Exception {
				JSONObject stamps = of(user, "stamps");
				int max = card.getInt("max");
				if (stamps.optInt(seq) < max) {
					return Backend.status("201").put("message", "the card is not full");
				}
				stamps.put(seq, stamps.optInt(seq) - max);
				JSONArray tickets = tickets(user);
				JSONObject ticket = new JSONObject();
				ticket.put("complete_id", String.valueOf(user.optInt("last_complete_id") + 1));
				ticket.put("seq", seq);
				ticket.put("privilege", card.getString("privilege"));
				ticket.put("used", false);
				user.put("last_complete_id", user.optInt("last_complete_id") + 1);
				tickets.put(ticket);
				return Backend.ok();
			}
		});
		route("/api/stamp/usestamp", new Action() {
			@Override
			public JSONObject act(Backend.Request request, JSONObject user, JSONObject card, String seq) throws Exception {
				JSONObject ticket = ticket(user, request.get("complete_id"));
				if (ticket == null || ticket.getBoolean("used")) {
					return Backend.status("404").put("message", "no ticket " + request.get("complete_id"));
				}
				if (!card.getString("ticket_code").equals(request.get("code"))) {
					return Backend.status("204").put("message", "wrong code");
				}
				ticket.put("used", true);
				return Backend.ok();
			}
		});
		route("/api/stamp/privilegedel", new Action() {
			@Override
			public JSONObject act(Backend.Request request, JSONObject user, JSONObject card, String seq) throws Exception {
				JSONArray tickets = tickets(user);
				for (int i = 0; i < tickets.length(); i++) {
					if (tickets.getJSONObject(i).getString("complete_id").equals(request.get("complete_id"))) {
						tickets.remove(i);
						return Backend.ok();
					}
				}
				return Backend.status("404").put("message", "no ticket " + request.get("complete_id"));
			}
		});
	}

	/** Routes the path to the action on the card of the shop msid; 404 when the shop has no card. */
	static void route(String path, final Action action) {
		Backend.route(path, new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONArray cards = Backend.data.getJSONArray("stamp_cards");
				for (int i = 0; i < cards.length(); i++) {
					JSONObject card = cards.getJSONObject(i);
					if (card.optString("shop_id").equals(request.get("msid"))) {
						return action.act(request, request.user(), card, card.getString("seq"));
					}
				}
				return Backend.status("404").put("message", "no stamp card at shop " + request.get("msid"));
			}
		});
	}

	/** The user's object under the key, made when missing. */
	static JSONObject of(JSONObject user, String key) throws JSONException {
		if (!user.has(key)) {
			user.put(key, new JSONObject());
		}
		return user.getJSONObject(key);
	}

	static JSONArray tickets(JSONObject user) throws JSONException {
		if (!user.has("tickets")) {
			user.put("tickets", new JSONArray());
		}
		return user.getJSONArray("tickets");
	}

	static JSONObject ticket(JSONObject user, String completeId) throws JSONException {
		JSONArray tickets = tickets(user);
		for (int i = 0; i < tickets.length(); i++) {
			if (tickets.getJSONObject(i).getString("complete_id").equals(completeId)) {
				return tickets.getJSONObject(i);
			}
		}
		return null;
	}
}
