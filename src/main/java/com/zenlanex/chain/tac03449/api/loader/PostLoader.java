/*
 * Sends params as a UTF-8 form-encoded POST on the loader's background thread and parses a 200
 * reply as a JSON object. The last delivered result is cached, so starting the loader again
 * redelivers it without a new request. A status other than 200, an I/O error or invalid JSON all
 * yield null.
 */
package com.zenlanex.chain.tac03449.api.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

/**
 * パラメータをフォーム形式でPOSTし、応答をJSONObjectで返すローダー<br><br>
 * 通信・解析に失敗した場合はnullを返します。
 */
public class PostLoader extends AsyncTaskLoader<JSONObject> {
	private String url = null;
	private List<NameValuePair> params = null;
	// The last result, delivered again when the loader is started again.
	private JSONObject result = null;

	public PostLoader(Context context, String url, List<NameValuePair> params) {
		super(context);
		this.url = url;
		this.params = params;
	}

	@Override
	protected void onStartLoading() {
		// Because null stands for failure, a failed load is retried on every start, while a
		// successful one is never fetched again.
		if (result != null) {
			deliverResult(result);
		} else {
			forceLoad();
		}
	}

	@Override
	public void deliverResult(JSONObject data) {
		// The cache takes whatever is delivered, including null, which makes the next start load
		// again.
		result = data;
		super.deliverResult(data);
	}

	@Override
	public JSONObject loadInBackground() {
		HttpURLConnection connection = null;
		try {
			// Pairs are joined as name=value with &, e.g. (id, 5) and (q, x) become "id=5&q=x",
			// then turned into UTF-8 bytes for the body.
			byte[] body = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			// Only exactly 200 counts; a 204, for example, also returns null.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// All bytes are collected before decoding, so a multi-byte character split across two
			// chunks still decodes correctly.
			byte[] chunk = new byte[4096];
			int length;
			while ((length = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, length);
			}
			in.close();
			return new JSONObject(buffer.toString("UTF-8"));
		} catch (Exception e) {
			// 通信エラー・JSON解析エラー
			return null;
		} finally {
			if (connection != null) {
				// Runs on every exit, including the null returns, so the connection is always
				// released.
				connection.disconnect();
			}
		}
	}
}
