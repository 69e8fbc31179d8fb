/*
 * Sends the device's judge state for notices to the notice judge endpoint with Volley and reports
 * failures by toast. The uuid from SharedData and the judge value go into the GET query string.
 * The response listener checks statusCode, while network errors are only printed.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.common.DeployUtil;
import com.zenlanex.chain.tac03449.common.SharedData;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeJudgeApi {

	private Context context = null;
	private RequestQueue rq = null;
	private String shopId = null;
	private int judge = 0;

	public NoticeJudgeApi(Context context, RequestQueue rq, String shopId, int judge) {
		this.context = context;
		this.shopId = shopId;
		this.judge = judge;
		// A caller may share its RequestQueue; passing null makes this instance create its own.
		if (rq == null) {
			this.rq = Volley.newRequestQueue(context);
		} else {
			this.rq = rq;
		}
	}

	public void load () {

		String uuid = SharedData.getUUID(context);
		String url = String.format("https://api.service.example/api/notice/judge?key=YOUR_API_KEY&uid=%1$s&state=%2$s",
				uuid, this.judge);
		DeployUtil.debugLog(context, "API_URL_JUDGE", url);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null, this.authListener, this.errorlistener);
		// A 2500 ms timeout with no retries and a backoff multiplier of 1.0, so a slow server
		// produces a single failure through errorlistener.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
		this.rq.add(jsObjRequest);
	}

	/**
	 * Field initializers run before the constructor body, so both listeners exist by the time load
	 * passes them to the request.
	 */
	private Response.Listener<JSONObject> authListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			String errorMessage = null;
			try {
				// For "801" a non-empty message is shown, then the non-"000" check below also
				// fires, so the user sees that message followed by the error toast.
				if ("801".equals(response.getString("statusCode"))) {
					if (!response.getString("message").equals("")) {
						Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
					}
				}
				if (! "000".equals(response.getString("statusCode"))) {
					errorMessage = response.optString("message");
					throw new Exception ();
				}
				
			} catch (JSONException e) {

			} catch (final Exception e) {
				Toast.makeText(context, new StringBuilder().append("エラー: ")
						.append(errorMessage).toString(), Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	private Response.ErrorListener errorlistener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
		}
	};
}
