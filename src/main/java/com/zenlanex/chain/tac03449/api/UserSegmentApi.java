/*
 * Saves a user's segment settings for an AccountDialogFragment. It sends the pairs set through
 * setParam to the user registration endpoint, together with only the shop id and UUID. A "000"
 * status calls the fragment's result, and any other status calls result_error. Transport failures
 * go to the optional ApiListener instead of the fragment.
 */
package com.zenlanex.chain.tac03449.api;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.common.DeployUtil;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.fragment.AccountDialogFragment;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

public class UserSegmentApi {

	/*
	 * セグメント設定キャンペーンAPI
	 */
	private AccountDialogFragment context = null;				// コンテキスト
	private RequestQueue rq = null;								// リクエストキュー
	private ArrayList<NameValuePair> params = null;				// 接続パラメータ
	private String shopId = null;								// 店舗ID
	public ApiListener listener;

	/**
	 * セグメント設定キャンペーン登録 API通信に成功した時のレスポンスリスナー
	 */
	private Response.Listener<JSONObject> authListener = new Response.Listener<JSONObject>() {
		public void onResponse(JSONObject response) {
			// Logs the whole response body at debug level before any checks.
			Log.d("debug check",response.toString());
			String statusCode = null;
			String message = null;

			try {
				// ステイタスコードチェック
				statusCode = response.getString("statusCode");
				// "801" with a message shows a toast and then also ends in result_error, because
				// only "000" counts as success.
				if ("801".equals(statusCode)) {
					if(!response.getString("message").equals("")){
						message = response.getString("message");
						Toast.makeText(context.getActivity(), message, Toast.LENGTH_LONG).show();
					}
				}
				if ("000".equals(statusCode)) {
					context.result();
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
		public void onErrorResponse(VolleyError error) {
			// The listener is optional, and a null one means a network failure is only printed.
			if(listener != null){
				listener.onError();
			}
			error.printStackTrace();
		}
	};

	/**
	 * コンストラクタ
	 * @param context		コンテキスト
	 * @param rq			リクエストキュー(nullの場合、生成する)
	 * @param shopId		店舗ID
	 */
	public UserSegmentApi(AccountDialogFragment context, RequestQueue rq, String shopId, ApiListener listener) {
		// A null queue is built from the fragment's activity, which must be attached when this
		// runs.
		this.context = context;
		this.shopId = shopId;
		this.listener = listener;
		if(rq == null){
			this.rq = Volley.newRequestQueue(context.getActivity());
		} else {
			this.rq = rq;
		}
	}


	/**
	 * Replaces any earlier list. Call it before load, or only the shop id and UUID are sent.
	 */
	public void setParam(ArrayList<NameValuePair> params){
		this.params = params;
	}

	/**
	 * 実際にAPIをcallさせる
	 */
	public void load(){
		String url = String.format("https://api.backend.example/api/user/regist?key=YOUR_API_KEY&msid=%1$s&uid=%2$s", shopId, SharedData.getUUID(context.getActivity()));

		if(params != null){
			// Pairs are UTF-8 form-encoded and joined with &. For example, [gender="1"] appends
			// "&gender=1".
			String query = URLEncodedUtils.format(params, "UTF-8");
			url += "&" + query;
		}

		DeployUtil.debugLog(context.getActivity(), "API_URL_REGIST_SEGMENT", url);

		//リクエスト作成
		JsonObjectRequest request = new JsonObjectRequest(url, null, authListener, errorlistener);
		// 2500 ms timeout, zero retries.
		request.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
		rq.add(request);
		return;
	}

	/**
	 * Called only for transport failures. Server-side statuses are reported through the fragment
	 * instead.
	 */
	public interface ApiListener {
		public void onError();
	}

}
