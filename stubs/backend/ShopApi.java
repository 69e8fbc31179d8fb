// Stand-in backend (the app's own server can't be had): shop endpoints, written from the app's callers.

import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONObject;

/**
 * /api/shop/deeplink: MenuActivity (POST, url) → the shop the link names, by its sid or shop_id
 * parameter or its last path segment.
 */
public class ShopApi {

	public static void register() {
		Backend.route("/api/shop/deeplink", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				URI link;
				try {
					link = new URI(request.get("url", ""));
				} catch (URISyntaxException e) {
					return Backend.status("404").put("message", "no shop for " + request.get("url"));
				}
				Backend.Request query = new Backend.Request();
				Backend.parseForm(link.getRawQuery(), query.params);
				String path = link.getPath() == null ? "" : link.getPath();
				String[] candidates = {query.get("sid"), query.get("shop_id"), path.substring(path.lastIndexOf('/') + 1)};
				for (String id : candidates) {
					JSONObject shop = id == null ? null : Backend.shop(id);
					if (shop != null) {
						return Backend.ok().put("shop_id", shop.getString("id"));
					}
				}
				return Backend.status("404").put("message", "no shop for " + link);
			}
		});
	}
}
