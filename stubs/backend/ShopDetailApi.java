// Stand-in backend (the app's own server can't be had): one shop's detail, written from the app's callers.

import org.json.JSONObject;

/**
 * /api/shop/detail: ShopApiV1 (WebViewActivity, GET sid) → the shop of data "shops" as a flat
 * object with the t_shop columns; 404 for an unknown sid.
 */
public class ShopDetailApi {

	static final String[] FIELDS = {"id", "name", "description", "address1", "address2", "lat", "lng",
			"app_version", "download_url", "reserve_url", "tracking_id"};

	public static void register() {
		Backend.route("/api/shop/detail", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONObject shop = Backend.shop(request.get("sid", ""));
				if (shop == null) {
					return Backend.status("404").put("message", "no shop " + request.get("sid"));
				}
				JSONObject answer = Backend.ok();
				for (String field : FIELDS) {
					answer.put(field, shop.getString(field));
				}
				return answer;
			}
		});
	}
}
