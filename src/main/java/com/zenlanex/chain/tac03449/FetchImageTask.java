/*
 * Downloads the image at the first URL argument on a background thread and decodes it into a
 * Bitmap. Any exception, and any stream that does not decode as an image, yields null.
 */
package com.zenlanex.chain.tac03449;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 画像のURLからビットマップを取得する。取得できない場合はnullを渡します。
 */
public class FetchImageTask extends AsyncTask<String, Void, Bitmap> {

	@Override
	protected Bitmap doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			// Only urls[0] is used; any further arguments are ignored.
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			// Runs on success and failure alike, so the connection is always released.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
