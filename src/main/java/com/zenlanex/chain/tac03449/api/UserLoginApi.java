/*
 * Logs a user in by code to restore their data, and hands the profile to a
 * DataRestoreDialogFragment. load builds a GET URL from the shop id, device UUID and encoded user
 * agent, appends any pairs given earlier through setParam, and queues the request. authListener
 * maps the statusCode to result, result_input_error or result_error. Network failures reach
 * result_error only while the fragment is still added.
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
import org.json.JSONArray;
import org.json.JSONObject;

public class UserLoginApi {

	/*
	 * ユーザログインAPI
	 */
	private DataRestoreDialogFragment context = null;			// コンテキスト
	private RequestQueue rq = null;								// リクエストキュー
	private ArrayList<NameValuePair> params = null;				// 接続パラメータ
	private String shopId = null;								// 店舗ID

	/**
	 * ユーザログイン API通信に成功した時のレスポンスリスナー
	 */
	private Response.Listener<JSONObject> authListener = new Response.Listener<JSONObject>() {
		// "801" with a message shows a toast and then still goes through the branch below. Because
		// "801" is neither "000" nor "201", it also ends in result_error.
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
				// On "000" every field comes from the first element of items. An empty array or a
				// missing field throws, and the empty catch then ends the handler without any
				// callback.
				if ("000".equals(statusCode)) {
					// itemsの先頭要素からユーザ情報を取り出します
					JSONArray results = response.getJSONArray("items");

					context.result(
							results.getJSONObject(0).getString("name"),
							results.getJSONObject(0).getString("tel"),
							results.getJSONObject(0).getString("mail"),
							results.getJSONObject(0).getString("birthday"),
							results.getJSONObject(0).getString("gender")
					);
				} else if("201".equals(statusCode)){
					context.result_input_error();
				}else {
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
		// A network failure prints a trace and shows the dialog's error, if it is still open.
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			if (context.isAdded()) {
				context.result_error();
			}
		}
	};

	/**
	 * コンストラクタ
	 * @param context		コンテキスト
	 * @param rq			リクエストキュー(nullの場合、生成する)
	 * @param shopId		店舗ID
	 */
	public UserLoginApi(DataRestoreDialogFragment context, RequestQueue rq, String shopId ) {
		// A null queue is replaced by one built from the fragment's activity, so the fragment must
		// be attached when this runs.
		this.context = context;
		this.shopId = shopId;
		if(rq == null){
			this.rq = Volley.newRequestQueue(context.getActivity());
		} else {
			this.rq = rq;
		}
	}

	/**
	 * Replaces any earlier list rather than merging with it. Null means no extra query is
	 * appended. Call this before load.
	 */
	public void setParam(ArrayList<NameValuePair> params){
		this.params = params;
	}

	/**
	 * 実際にAPIをcallさせる
	 */
	public void load(){
		String url = String.format("https://api.backend.example/api/user/logincode?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&ua=%3$s", shopId, SharedData.getUUID(context.getActivity()), StringUtil.url2encode(SharedData.getUA(context.getActivity())));

		if(params != null){
			// Each pair is form-encoded as UTF-8 and joined with &. For example, [code="ab c"]
			// appends "&code=ab+c".
			String query = URLEncodedUtils.format(params, "UTF-8");
			url += "&" + query;
		}

		DeployUtil.debugLog(context.getActivity(), "API_URL_USER_LOGIN", url);

		//リクエスト作成
		JsonObjectRequest request = new JsonObjectRequest(url, null, authListener, errorlistener);
		// 2500 ms timeout with zero retries, so a slow server goes straight to errorlistener.
		request.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
		rq.add(request);
		return;
	}

}
