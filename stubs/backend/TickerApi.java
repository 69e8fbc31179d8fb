// Stand-in backend (the app's own server can't be had): ticker endpoint, written from the app's callers.

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /api/ticker: TickerAPI (POST) → items{text}, the ticker texts of the data file.
 */
public class TickerApi {

	public static void register() {
		Backend.route("/api/ticker", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONArray texts = Backend.data.getJSONArray("ticker");
				JSONArray items = new JSONArray();
				for (int i = 0; i < texts.length(); i++) {
					items.put(new JSONObject().put("text", texts.getString(i)));
				}
				return Backend.ok().put("items", items);
			}
		});
	}
}
