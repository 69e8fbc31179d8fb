/*
 * Marks a ticket as used, or deletes a privilege, by sending a Volley GET request and reporting
 * the result through toasts or back to the web view client. The constructor takes the activity
 * from the given MyWebViewClient and either reuses the supplied queue or creates one. load picks
 * one of two endpoints and queues the request. The response and error listeners then run against
 * that stored activity and client.
 */
package com.zenlanex.chain.tac03449.api;

import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.MyWebViewClient;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.WebViewActivity;
import com.zenlanex.chain.tac03449.common.DeployUtil;
import com.zenlanex.chain.tac03449.common.SharedData;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketUseApi {

	/*
	 * クーポン利用Api
	 */
	private WebViewActivity context = null;						// コンテキスト
	private MyWebViewClient webViewClient = null;
	private RequestQueue rq = null;								// リクエストキュー
	private String shopId = null;								// 店舗ID
	private String code = null;

	/**
	 * API通信に成功した時のレスポンスリスナー
	 */
	private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
		// Checks run in order on one statusCode. "801" with a non-empty message shows that message
		// and then falls through. "204" shows the auth-code toast and stops. "000" calls
		// ticketUseResult. Any other code shows a generic error. For example, "801" produces two
		// toasts, the server message and then "エラー: 801".
		public void onResponse(JSONObject response) {
			String statusCode = null;

			try {
				// メッセージ表示
				if("801".equals(response.getString("statusCode")) && !response.getString("message").equals("")) {
					Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
				}
				statusCode = response.getString("statusCode");
				if (statusCode.equals("204")) {

					Toast.makeText(context, "認証コードが違います。", Toast.LENGTH_LONG).show();
                    return;
				}
				if ("000".equals(response.getString("statusCode"))) {
					webViewClient.ticketUseResult();
				} else {
					// The throw sends every other status into the generic catch, where statusCode
					// is already set. For example, "500" shows "エラー: 500". A missing statusCode or
					// message key raises JSONException instead, which only prints a trace and
					// shows no toast.
					throw new Exception();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Toast.makeText(context, "エラー: " + statusCode, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * API通信に失敗した時のエラーリスナー
	 */
	private Response.ErrorListener errorlistener = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(context, context.getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * コンストラクタ
	 *
	 * @param webViewClient
	 * @param rq
	 *            HTTPClient用のVolley
	 * @param shopId
	 *            店舗ID
	 */

	public TicketUseApi(MyWebViewClient webViewClient, RequestQueue rq, String shopId, String code) {
		this.webViewClient = webViewClient;
		// Both listeners and load use this activity, so webViewClient.activity has to be set
		// before the object is built.
		this.context = webViewClient.activity;
		this.shopId = shopId;
		this.code = code;
		// A null queue means each instance makes its own Volley queue.
		if (rq == null) {
			this.rq = Volley.newRequestQueue(this.context);
		} else {
			this.rq = rq;
		}
	}

	/**
	 * 実際にAPIをcallさせる
	 */
	public void load(String method, String completeId) {

		String url = "";
		// Any method other than "use" goes to the privilegedel endpoint, and only "use" adds the
		// code parameter. A null method throws here.
		if (method.equals("use")) {
			url = String.format(
					"https://api.backend.example/api/stamp/usestamp?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&complete_id=%3$s&code=%4$s",
					shopId, SharedData.getUUID(context), completeId, code);
			DeployUtil.debugLog(context, "API_URL_STAMP_TICKET_USE", url);
		} else {
			url = String.format(
					"https://api.backend.example/api/stamp/privilegedel?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&complete_id=%3$s",
					shopId, SharedData.getUUID(context), completeId);
			DeployUtil.debugLog(context, "API_URL_STAMP_TICKET_DEL", url);
		}
		// リクエスト作成
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				responseListener, errorlistener);
		// The timeout is 2500 ms with zero retries and no backoff, so one timeout goes straight to
		// errorlistener.
		request.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
		rq.add(request);
		return;
	}

}
