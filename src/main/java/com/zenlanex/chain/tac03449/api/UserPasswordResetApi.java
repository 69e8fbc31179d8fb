/*
 * Asks the server to start a password reset for a DataRestoreDialogFragment. load builds a GET URL
 * from the shop id, device UUID and encoded user agent, adds any pairs set earlier with setParam,
 * and queues the request. The response calls result_mail on "000" and result_error for any other
 * status. A network failure only prints a trace and leaves the dialog without a callback.
 */
package com.zenlanex.chain.tac03449.api;

import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.common.DeployUtil;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.common.StringUtil;
import com.zenlanex.chain.tac03449.fragment.DataRestoreDialogFragment;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class UserPasswordResetApi {

	/*
	 * パスワードリセットAPI
	 */
	private DataRestoreDialogFragment context = null;			// コンテキスト
	private RequestQueue rq = null;								// リクエストキュー
	private ArrayList<NameValuePair> params = null;				// 接続パラメータ
	private String shopId = null;								// 店舗ID

	/**
	 * パスワードリセット API通信に成功した時のレスポンスリスナー
	 */
	private Response.Listener<JSONObject> authListener = new Response.Listener<JSONObject>() {
		// "801" with a message shows a toast and then also reaches result_error, since only "000"
		// counts as success. A missing statusCode throws into the empty catch, and no callback is
		// made.
		public void onResponse(JSONObject response) {
			String statusCode = null;
			String message = null;

			try {
				// ステイタスコードチェック
				statusCode = response.getString("statusCode");
				if ("801".equals(statusCode)) {
					if(!response.getString("message").equals("")){
						message = response.getString("message");
						Toast.makeText(context.getActivity(), message, Toast.LENGTH_LONG).show();
					}
				}
				if ("000".equals(statusCode)) {
					context.result_mail();
				} else {
					context.result_error();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * API通信に失敗した時のエラーリスナー
	 */
	private Response.ErrorListener errorlistener = new Response.ErrorListener() {
		// Prints the trace only. The dialog hears nothing on a transport failure.
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
		}
	};

	/**
	 * コンストラクタ
	 * @param context		コンテキスト
	 * @param rq			リクエストキュー(nullの場合、生成する)
	 * @param shopId		店舗ID
	 */
	public UserPasswordResetApi(DataRestoreDialogFragment context, RequestQueue rq, String shopId ) {
		// A null queue is built from the fragment's activity, which therefore must be attached at
		// construction.
		this.context = context;
		this.shopId = shopId;
		if(rq == null){
			this.rq = Volley.newRequestQueue(context.getActivity());
		} else {
			this.rq = rq;
		}
	}

	/**
	 * Replaces the previous list rather than adding to it. Null leaves the URL with only the fixed
	 * parameters.
	 */
	public void setParam(ArrayList<NameValuePair> params){
		this.params = params;
	}

	/**
	 * 実際にAPIをcallさせる
	 */
	public void load(){
		String url = String.format("https://api.backend.example/api/user/password-reset?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&ua=%3$s", shopId, SharedData.getUUID(context.getActivity()), StringUtil.url2encode(SharedData.getUA(context.getActivity())));

		if(params != null){
			// Pairs are UTF-8 form-encoded and joined with &. For example, [mail="a b"] appends
			// "&mail=a+b".
			String query = URLEncodedUtils.format(params, "UTF-8");
			url += "&" + query;
		}

		// Uses the same log tag as the login request, so debug output from the two calls looks
		// alike.
		DeployUtil.debugLog(context.getActivity(), "API_URL_USER_LOGIN", url);

		//リクエスト作成
		JsonObjectRequest request = new JsonObjectRequest(url, null, authListener, errorlistener);
		// 2500 ms timeout, zero retries.
		request.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
		rq.add(request);
		return;
	}

}
