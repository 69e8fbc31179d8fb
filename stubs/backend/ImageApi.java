// Stand-in backend (the app's own server can't be had): the images the data names, drawn here as small solid PNGs.

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every https URL in the data file under a key ending in "image_path" (movie thumbnails, event
 * images) is served as a 16x9 PNG of one colour, picked from its path (FetchImageTask, ImageFragment).
 */
public class ImageApi {

	public static void register() throws Exception {
		register(Backend.data);
	}

	static void register(Object value) throws Exception {
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				register(array.get(i));
			}
		} else if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String url = object.optString(key);
				if (key.endsWith("image_path") && url.startsWith("https://")) {
					final String path = new URI(url).getPath();
					Backend.route(path, new Backend.Handler() {
						@Override
						public Object handle(Backend.Request request) throws Exception {
							return new Backend.Raw(200, "image/png", png(path.hashCode(), 16, 9));
						}
					});
				} else {
					register(object.get(key));
				}
			}
		}
	}

	/** A PNG of the given size filled with one colour taken from the seed. */
	static byte[] png(int seed, int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int rgb = seed & 0xFFFFFF;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
