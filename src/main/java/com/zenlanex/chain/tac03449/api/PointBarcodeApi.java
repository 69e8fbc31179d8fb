/*
 * Posts a scanned barcode for a shop to the point barcode endpoint and reports the outcome to the
 * calling activity. The shop id, device uuid, barcode and barcode type travel in the query string,
 * while the POST body map stays empty. The caller is kept as a plain Object and recognised by its
 * class name. Only callers whose names contain MenuActivity or WebViewActivity get barcode_result
 * on success or apiFail on a network error; any other caller is never called back.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.CustomRequest;
import com.zenlanex.chain.tac03449.MenuActivity;
import com.zenlanex.chain.tac03449.StampCodeAuthActivity;
import com.zenlanex.chain.tac03449.WebViewActivity;
import com.zenlanex.chain.tac03449.common.DeployUtil;
import com.zenlanex.chain.tac03449.common.SharedData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PointBarcodeApi {

	private StampCodeAuthActivity contextCode = null;
	/**
	 * Holds the same object as context, kept untyped so that callApi and result can cast it after
	 * checking its class name.
	 */
	private Object activity = null;
	private Context context = null;
	private RequestQueue rq = null;
	private String shopId = null;
	private String type = "0";

	public PointBarcodeApi(Context activity, RequestQueue rq, String shopId) {
		this.activity  = activity;
		this.context = activity;
		this.shopId = shopId;
		// Null makes this instance build its own Volley queue instead of sharing the caller's.
		if (rq == null) {
			this.rq = Volley.newRequestQueue(activity);
		} else {
			this.rq = rq;
		}
	}

	public void load (String barcode, String barcode_type) {
		String url = String.format("https://api.service.example/api/point/barcode?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&barcode=%3$s&barcode_type=%4$s",
				this.shopId, SharedData.getUUID(context), barcode, barcode_type);
		DeployUtil.debugLog(context, "API_URL_POINT_BARCODE", url);
		callApi(url);
	}

	/* API Call */
	private void callApi(String url) {
		/* リクエストAPI Post */
		Map<String, String> params = new HashMap<String, String>();
		// Every parsed response goes to result whatever its statusCode; only transport failures
		// reach the error listener.
		CustomRequest req = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				result (response);
			}}, 
		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("onFail", error.toString());
				String className = activity.getClass().getName();
				// A caller whose class name contains neither string is not told about the failure;
				// the error is only logged.
				if (className.contains("MenuActivity")) {
					((MenuActivity)activity).apiFail();
				} else if (className.contains("WebViewActivity")) {
					((WebViewActivity)activity).apiFail();
				}
			}});
		rq.add(req);
	}

	/* 呼び出し元のActivityへ結果を通知 */
	private void result(JSONObject result) {
		Log.i("onResponse: ", result.toString());
		String statusCode = null;
		try{
			// Without statusCode, JSONException is only printed; a status other than "000" ends in
			// the error toast below, and only "000" gives the caller barcode_result.
			statusCode = result.getString("statusCode");
			if (!"000".equals(statusCode)) {
				throw new Exception();
			}
			String className = activity.getClass().getName();
			if (className.contains("MenuActivity")) {
				((MenuActivity)activity).barcode_result();
			} else if (className.contains("WebViewActivity")) {
				((WebViewActivity)activity).barcode_result ();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			// エラーがあれば
			Toast.makeText (context, "スタンプコードエラー: " + statusCode , Toast.LENGTH_LONG).show();
			Log.e("スタンプコードエラー:", e.toString ());
		}
	}
}
