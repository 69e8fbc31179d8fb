/*
 * Registers the device user when the app starts, and tells the splash flow through
 * SplashInterface.onFinishConnect when it can go on. load sends the shop id, UUID, push
 * registration id, encoded user agent, stored introduce key and Android ID. The response handler
 * runs three stages in order. First it handles the status and saves the profile. Next it saves or
 * clears the introduce data. Last it either shows a review prompt or calls onFinishConnect
 * directly, and the prompt's buttons and cancel call onFinishConnect themselves.
 */
package com.zenlanex.chain.tac03449.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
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
import com.zenlanex.chain.tac03449.common.SplashInterface;
import com.zenlanex.chain.tac03449.common.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import util.Util;

public class UserRegistApi {

	private static final String TAG = "UserRegistApi";
	/*
	 * アプリ起動時の新規User登録API
	 */
	private Context context = null;							    // コンテキスト
	private RequestQueue rq = null;								// リクエストキュー
	private String shopId = null;								// 店舗ID
	/**
	 * Public and possibly null, so every call is guarded with a null check.
	 */
	public SplashInterface callback;

	/**
	 * User登録 API通信に成功した時のレスポンスリスナー
	 */
	private Response.Listener<JSONObject> authListener = new Response.Listener<JSONObject>() {
		// The three stages each have their own try. A failure in the status stage does not stop
		// the introduce handling or the review prompt.
		public void onResponse(JSONObject response) {
			String message = null;

			try {
				// メッセージ表示
				if("801".equals(response.getString("statusCode")) && !response.getString("message").equals("")) {
					Toast.makeText(context, response.getString("message"), Toast.LENGTH_LONG).show();
				}
				if ("000".equals(response.getString("statusCode"))) {
					// 正常取得
					// メンバーの情報を保存

					SharedData.setStarted(context,(SharedData.getStarted(context) + 1));;
					SharedData.setName(context, response.getString("name"));
					SharedData.setBirthDay(context, response.getString("birthday"));
					SharedData.setGender(context, response.getString("gender"));
					SharedData.setTel(context, response.getString("tel"));
					SharedData.setMail(context, response.getString("mail"));

				} else {
					// Non-"000" statuses show an error toast with the server's message. The introduce
					// and review handling below runs whatever the status was.
					message = response.optString("message");
					throw new Exception();
				}
			} catch (JSONException e) {

			} catch (Exception e) {
				Toast.makeText(context, "エラー: " + message, Toast.LENGTH_LONG).show();
			}
			// If suggest_judge is missing, getBoolean throws before the introduce values are
			// touched. The stored ones then stay as they were, no dialog appears, and
			// onFinishConnect is called directly.
			Boolean suggest_judge = false;
			try {
				suggest_judge = response.getBoolean("suggest_judge");
				// An absent introduce_type or introduce_key overwrites the stored value with an
				// empty string rather than keeping the old one.
				if(response.has("introduce_type")) {
					SharedData.setIntroduceType(context, response.getString("introduce_type"));
					Log.i("URAPI introduce_type", response.getString("introduce_type"));
				} else {
					SharedData.setIntroduceType(context, "");
				}
				if(response.has("introduce_key")) {
					SharedData.setIntroduceKey(context, response.getString("introduce_key"));
					Log.i("URAPI introduce_key", response.getString("introduce_key"));
				} else {
					SharedData.setIntroduceKey(context, "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if(suggest_judge) {

				                        // 文字表示
				String suggest_text;
				try {
					suggest_text = response.getString("suggest_text");
				} catch (JSONException e) {
					e.printStackTrace();
					// Falls back to a fixed prompt text when the server sends none.
					suggest_text = "このアプリを評価してください";
				}

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);           // AlertDialog.Builderクラスを使ってAlertDialogの設定をしていきます。
				alertDialogBuilder.setTitle("");                             // アラートダイアログのタイトルを設定します。
				alertDialogBuilder.setMessage(suggest_text);               // アラートダイアログのメッセージを設定します。
				// アラートダイアログの肯定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します。
				alertDialogBuilder.setPositiveButton("評価しない", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 処理
						rq = Volley.newRequestQueue(context);
						// キャンセルしたことを通知
						new NoticeJudgeApi(context, rq, shopId, 3).load();
						if (callback != null) {
							callback.onFinishConnect();
						}
					}
				});
				// アラートダイアログの中立ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します。
				alertDialogBuilder.setNeutralButton("あとで評価する", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 処理
						rq = Volley.newRequestQueue(context);
						// スキップを通知
						new NoticeJudgeApi(context, rq, shopId, 2).load();
						if (callback != null) {
							callback.onFinishConnect();
						}
					}
				});
				// アラートダイアログの否定ボタンがクリックされた時に呼び出されるコールバックリスナーを登録します。
				alertDialogBuilder.setNegativeButton("評価する", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 処理
						rq = Volley.newRequestQueue(context);
						// 評価することを通知
						new NoticeJudgeApi(context, rq, shopId, 1).load();
						// 少し待ってから、ストアに飛ぶ
						Util.setTimeout(new Runnable() {
							@Override
							public void run() {
								Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								((Activity) context).startActivity(intent);
							}
						}, 2000);
						if (callback != null) {
							callback.onFinishConnect();
						}
					}
				});

				// Cancelling the dialog (back key or a tap outside) calls no button listener, so it
				// goes on with onFinishConnect itself.
				alertDialogBuilder.setCancelable(true);                           // アラートダイアログのキャンセルが可能かどうかを設定します。
				alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (callback != null) {
							callback.onFinishConnect();
						}
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();          // アラートダイアログのインスタンスを生成します。
				alertDialog.show();

			} else {
				if (callback != null) {
					callback.onFinishConnect();
				}
			}
		}
	};
	/**
	 * API通信に失敗した時のエラーリスナー
	 */
	private Response.ErrorListener errorlistener = new Response.ErrorListener() {
		// On a network failure the start goes on all the same.
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			if (callback != null) {
				callback.onFinishConnect();
			}

		}
	};

	/**
	 * コンストラクタ
	 * @param context		コンテキスト
	 * @param rq			リクエストキュー(nullの場合、生成する)
	 * @param shopId		店舗ID
	 */
	public UserRegistApi(Context context, RequestQueue rq, String shopId, SplashInterface callbackInterface) {
		// A null queue is created from this context. The callback may be null.
		this.context = context;
		this.shopId = shopId;
		this.callback = callbackInterface;
		if(rq == null){
			this.rq = Volley.newRequestQueue(context);
		} else {
			this.rq = rq;
		}
	}

	/**
	 * 実際にAPIをcallさせる
	 */
	public void load() {
		// A null registration id is formatted into the URL as the text "null". Only the user agent
		// is passed through url2encode.
		String reg_id = SharedData.getRegistrationId(context);

		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Logs only whether a token exists, not its value.
		Log.i(TAG, "User Regist API GCM Registration Token present: " + (reg_id != null));
		Log.i(TAG, "Introduce key " + SharedData.getIntroduceKey(context));
		Log.i(TAG, "android device ID:" + android_id);
		String url = String.format("https://api.backend.example/api/user/regist?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&rid=%3$s&ua=%4$s&introduce_key=%5$s&android_id=%6$s",
				shopId,
				SharedData.getUUID(context),
				reg_id,
				StringUtil.url2encode(SharedData.getUA(context)),
				SharedData.getIntroduceKey(context),
				android_id);
		DeployUtil.debugLog(context, "API_URL_URL_REGIST", url);

		//リクエスト作成
		JsonObjectRequest request = new JsonObjectRequest(url, null, authListener, errorlistener);
		// 2500 ms timeout, zero retries, so failures go straight to errorlistener, which still
		// lets the start continue.
		request.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
		rq.add(request);
		return;
	}

}
