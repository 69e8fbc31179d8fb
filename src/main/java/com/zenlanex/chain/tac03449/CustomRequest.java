/*
 * Volley request that sends the given map as form parameters and turns the reply body into a
 * JSONObject. Volley calls getParams when it builds the body, then parseNetworkResponse on a
 * worker thread, then deliverResponse with the parsed object on the main thread. A reply that
 * cannot be decoded or parsed goes to the error listener instead of the listener.
 */
package com.zenlanex.chain.tac03449;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * パラメータをフォーム形式で送信し、応答をJSONObjectで受け取るリクエスト
 */
public class CustomRequest extends Request<JSONObject> {
	private Response.Listener<JSONObject> listener = null;
	private Map<String, String> params = null;

	public CustomRequest(int method, String url, Map<String, String> params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, with UTF-8 when the header names
			// none.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// The cache headers are kept so that Volley's cache can serve this reply again.
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both kinds of failure become a ParseError, which Volley hands to errorListener.
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
