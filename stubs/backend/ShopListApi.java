// Stand-in backend (the app's own server can't be had): shop list and region endpoints, written from the app's callers.

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * /api/shop: CouponAPI, FavoriteShopSearchAPI (favorite=1), FavoriteShopSetupAPI (state=,
 * shop_category=) and MapLocationFragment (geo="lat,lng", or a placeholder when there is no fix)
 * → items[] of the data file's shops, each with check ("1" when a favourite of the uid) and
 * location_distance (km from geo, "" without one); with a geo the nearest comes first.
 * /api/shop/state: RegionAPI (shop_category=) → items[] {state, state_name, count} of the regions
 * that have shops.
 */
public class ShopListApi {

	public static void register() {
		Backend.route("/api/shop", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				JSONArray favorites = FavoriteApi.favorites(request.user());
				final double[] here = geo(request.get("geo"));
				List<JSONObject> items = new ArrayList<JSONObject>();
				for (JSONObject shop : shops(request.get("shop_category"))) {
					boolean favorite = FavoriteApi.indexOf(favorites, shop.getString("id")) >= 0;
					if (request.get("favorite", "").equals("1") && !favorite
							|| request.has("state") && !shop.getString("state").equals(request.get("state"))) {
						continue;
					}
					JSONObject item = new JSONObject(shop.toString());
					item.put("check", favorite ? "1" : "0");
					item.put("location_distance", here == null ? "" : String.format("%.1f", distance(here, item)));
					items.add(item);
				}
				if (here != null) {
					Collections.sort(items, new Comparator<JSONObject>() {
						@Override
						public int compare(JSONObject a, JSONObject b) {
							return Double.compare(distance(here, a), distance(here, b));
						}
					});
				}
				return Backend.ok().put("items", new JSONArray(items));
			}
		});
		Backend.route("/api/shop/state", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				List<JSONObject> shops = shops(request.get("shop_category"));
				JSONArray states = Backend.data.getJSONArray("states");
				JSONArray items = new JSONArray();
				for (int i = 0; i < states.length(); i++) {
					String state = states.getJSONObject(i).getString("state");
					int count = 0;
					for (JSONObject shop : shops) {
						if (shop.getString("state").equals(state)) {
							count++;
						}
					}
					if (count > 0) {
						items.put(new JSONObject(states.getJSONObject(i).toString()).put("count", String.valueOf(count)));
					}
				}
				return Backend.ok().put("items", items);
			}
		});
	}

	/** The data file's shops, of the category when one is given. */
	static List<JSONObject> shops(String category) throws JSONException {
		JSONArray shops = Backend.data.getJSONArray("shops");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < shops.length(); i++) {
			if (category == null || shops.getJSONObject(i).getString("shop_category").equals(category)) {
				list.add(shops.getJSONObject(i));
			}
		}
		return list;
	}

	/** "lat,lng" as two numbers, or null when it is not one. */
	static double[] geo(String geo) {
		try {
			String[] parts = geo.split(",");
			return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
		} catch (Exception e) {
			return null;
		}
	}

	/** Great-circle distance in km from the point to the shop. */
	static double distance(double[] here, JSONObject shop) {
		double lat1 = Math.toRadians(here[0]);
		double lat2 = Math.toRadians(Double.parseDouble(shop.optString("lat")));
		double dLng = Math.toRadians(Double.parseDouble(shop.optString("lng")) - here[1]);
		double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng);
		return 6371 * Math.acos(Math.min(1, cos));
	}
}
