// Stand-in backend (the app's own server can't be had): point endpoints, written from the app's callers.

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /api/point/barcode: PointBarcodeApi (POST, query uid, msid, barcode, barcode_type) from
 * MenuActivity's and WebViewActivity's barcode scan: the barcode is added to the user's barcodes.
 * A barcode that is not a point-card number (digits) is answered 401.
 */
public class PointApi {

	public static void register() {
		Backend.route("/api/point/barcode", new Backend.Handler() {
			@Override
			public Object handle(Backend.Request request) throws Exception {
				if (request.get("barcode", "").isEmpty()) {
					return Backend.status("400").put("message", "no barcode");
				}
				if (!request.get("barcode").matches("\\d+")) {
					return Backend.status("401");
				}
				JSONObject user = request.user();
				JSONArray barcodes = user.optJSONArray("barcodes");
				if (barcodes == null) {
					barcodes = new JSONArray();
					user.put("barcodes", barcodes);
				}
				JSONObject scan = new JSONObject();
				scan.put("barcode", request.get("barcode"));
				scan.put("barcode_type", request.get("barcode_type", ""));
				scan.put("msid", request.get("msid", ""));
				barcodes.put(scan);
				return Backend.ok().put("count", barcodes.length());
			}
		});
	}
}
