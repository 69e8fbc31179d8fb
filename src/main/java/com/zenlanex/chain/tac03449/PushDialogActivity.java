/*
 * Shows a received push notification in one of two ways, chosen by the contents_type intent extra.
 * For "SNS" it clears the notification and shows a two-button alert; each button reports the push
 * as read through pushStatusUpdate, and one also opens the push link. Any other type shows a
 * spinner, fetches the push details with a Volley GET, then fills the shop name, send date and a
 * WebView from the JSON reply. After that, the layout's buttons OnClickClose and OnClickConfirm
 * end the screen. The request queue made in onCreate is shared with pushStatusUpdate, so onCreate
 * must run before any status update.
 */
package com.zenlanex.chain.tac03449;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.common.DeployUtil;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.common.StringUtil;
import com.zenlanex.chain.tac03449.item.ProgressDialogEx;

import org.json.JSONObject;

/**
 * プッシュ通知ダイアログアクティビティ
 */
public class PushDialogActivity extends Activity {
	/** プッシュID */
	public static final String INTENT_KEY_PUSH_ID = "push_id";
	/** プッシュタイトル */
	public static final String INTENT_KEY_PUSH_TITLE = "title";
	/** プッシュリンク */
	public static final String INTENT_KEY_PUSH_LINK = "link";
	/** コンテンツタイプ */
	public static final String INTENT_KEY_PUSH_CONTENTS_TYPE = "contents_type";
	/** プッシュキー */
	public static final String INTENT_KEY_PUSH_KEY = "push_key";

	/** プッシュ詳細取得API */
	private static final String API_URL_PUSH_DETAIL = "https://push-api.example/api/push/detail?key=YOUR_API_KEY&uid=%1$s&ua=%2$s&pk=%3$s&act=%4$s&uplid=%5$s";
	/** プッシュ状態更新API */
	private static final String API_URL_PUSH = "https://push-api.example/api/push?key=YOUR_API_KEY&uid=%1$s&ua=%2$s&pk=%3$s&act=%4$s";
	
	//コンテンツタイプ
	private String contents_type =  "";
	/**
	 * Push key from the launch intent, sent in the read report and passed on to WebViewActivity.
	 */
	private String pushKey = "";
	/**
	 * Stays null until onCreate creates it; pushStatusUpdate depends on it.
	 */
	private RequestQueue rq = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before either branch so that both paths and the later button handlers can send
		// requests.
		rq = Volley.newRequestQueue(getApplicationContext());

		contents_type = getIntent().getStringExtra(INTENT_KEY_PUSH_CONTENTS_TYPE);
		pushKey = getIntent().getStringExtra(INTENT_KEY_PUSH_KEY);

		// The null check comes first because the extra may be missing; a null type falls through
		// to the detail-fetch branch.
		if (contents_type != null && contents_type.equals("SNS")){
			//通知バーを削除
			((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(getIntent().getIntExtra(INTENT_KEY_PUSH_ID, R.string.app_name));

			// The themed wrapper styles this alert with AlertDialogTheme, since this branch sets
			// no layout of its own.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(PushDialogActivity.this, R.style.AlertDialogTheme));
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage(getIntent().getStringExtra(INTENT_KEY_PUSH_TITLE));
			// The detail button first reports the push as read, then opens the push link with
			// ACTION_VIEW.
			builder.setPositiveButton(getString(R.string.dialog_detail), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//開封通知はこちら
					pushStatusUpdate();
					//ブラウザ起動
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra(INTENT_KEY_PUSH_LINK)));
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					// Finishing closes this activity so that only the opened link remains.
					finish();
				}
			});
			// Closing also reports the push as read before the activity finishes.
			builder.setNegativeButton(getString(R.string.dialog_close_text), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					pushStatusUpdate();
					finish();
				}
			});
			builder.show();

		} else {
			// The layout is set before the request so the spinner has a window, and the main area
			// stays hidden until data arrives.
			setContentView(R.layout.activity_push_dialog);

			((FrameLayout)findViewById(R.id.layMain)).setVisibility(View.INVISIBLE);
			final ProgressDialogEx loading = new ProgressDialogEx(this);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);

			loading.show();

			//URL文字列生成
			String url = String.format(
					API_URL_PUSH_DETAIL,
					SharedData.getUUID(getApplicationContext()),
					StringUtil.url2encode(SharedData.getUA(getApplicationContext())),
					getIntent().getStringExtra(INTENT_KEY_PUSH_KEY),
					"receive",
					getIntent().getStringExtra("upl_id")
			);
			DeployUtil.debugLog(this, "API_URL_PUSH_DETAIL", url);

			// A GET with no body. The URL fills its placeholders in order: device UUID,
			// URL-encoded stored user agent, push key, the action "receive" and the "upl_id"
			// extra.
			JsonObjectRequest request = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {

							if (loading.isShowing()) {
								loading.dismiss();
							}

							((FrameLayout)findViewById(R.id.layMain)).setVisibility(View.VISIBLE);
							// getString throws when a key is absent, which skips every step after
							// the failing one.
							try {
								// Setting the layout again replaces the view hierarchy, so views
								// are looked up afresh and layMain is made visible again below.
								setContentView(R.layout.activity_push_dialog);

								// The server's value overwrites the intent's, and OnClickConfirm
								// later stores this one.
								contents_type = jsonObject.getString("contents_type");

								((TextView) findViewById(R.id.txtShopName)).setText(jsonObject.getString("shop_name"));
								((TextView) findViewById(R.id.txtSendDate)).setText(jsonObject.getString("send_date"));

								((FrameLayout)findViewById(R.id.layMain)).setVisibility(View.VISIBLE);

								WebView view = (WebView) findViewById(R.id.webView);
								// Mixed-content mode exists only from Lollipop (API 21), hence the
								// version check.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
									view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
								}

								// On an SSL error the shared builder shows an alert, and both of
								// its buttons dismiss it and cancel the load, so the page does not
								// continue loading.
								view.setWebViewClient(new WebViewClient(){
									@Override
									public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
										builder.setMessage(getString(R.string.msg_ssl_error));
										builder.setPositiveButton(getString(R.string.button_ok),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														handler.cancel();
													}
												});
										builder.setNegativeButton(getString(R.string.button_cancel),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														handler.cancel();
													}
												});
										builder.create().show();
									}
								});

								//javascriptを使用する
								view.getSettings().setJavaScriptEnabled(true);
								//DOMストレージを使用する
								view.getSettings().setDomStorageEnabled(true);
								//プラグインを使用する
								view.getSettings().setPluginState(WebSettings.PluginState.ON);
								// ユーザの入力値を保存
								view.getSettings().setSaveFormData(true);

								// The WebView sends the same stored user agent that the detail
								// request used.
								view.getSettings().setUserAgentString(SharedData.getUA(getApplicationContext()));
								view.loadUrl(StringUtil.null2string(jsonObject.getString("link")));
							} catch (Exception e) {
							}
						}
					},
					new Response.ErrorListener() {
						// On failure only the spinner is closed, and the main area stays
						// invisible.
						@Override
						public void onErrorResponse(VolleyError volleyError) {

							if (loading.isShowing()) {
								loading.dismiss();
							}
						}
					}
			);
			//リクエスト再送リトライ設定（タイムアウト2.5秒、再送なし、バックオフ1）
			request.setRetryPolicy( new DefaultRetryPolicy(2500, 0, 1.0F) );
			rq.add(request);
		}
	}


	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Layout click handler. If push_id is absent, the notification ID falls back to the resource
	 * ID of R.string.app_name. Unlike confirm, this clears the stored push key without sending a
	 * read report.
	 */
	public void OnClickClose(View v) {
		//プッシュ通知エリアを消す
		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(getIntent().getIntExtra(INTENT_KEY_PUSH_ID, R.string.app_name));
		SharedData.setPushKey(getApplicationContext(), null);
		finish();
	}

	/**
	 * Layout click handler that clears the notification, reports the push as read, stores the
	 * content type as the event type and opens WebViewActivity with the push key.
	 */
	public void OnClickConfirm(View v) {
		//プッシュ通知エリアを消す
		((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancel(getIntent().getIntExtra(INTENT_KEY_PUSH_ID, R.string.app_name));
		pushStatusUpdate();

		SharedData.setEventType(this, contents_type);

		//アクティビティ起動
		Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
		i.putExtra(INTENT_KEY_PUSH_KEY, pushKey);
		// REORDER_TO_FRONT brings an existing WebViewActivity forward instead of stacking a new
		// one.
		i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(i);
		//アクティビティ終了
		finish();
	}

	//プッシュ状態更新
	private void pushStatusUpdate() {

		//URL文字列生成
		String url = String.format(
				API_URL_PUSH,
				SharedData.getUUID(getApplicationContext()),
				StringUtil.url2encode(new WebView(getApplicationContext()).getSettings().getUserAgentString()),
				pushKey,
				"read"
		);
		// Unlike the detail request, the user agent here is the default of a newly created
		// WebView, and the action is "read". The stored push key is cleared before the request is
		// queued.
		DeployUtil.debugLog(this, "API_URL_PUSH", url);

		//プッシュキーを削除
		SharedData.setPushKey(getApplicationContext(), null);
		// Both listeners are empty, so the server's reply and any error have no effect.
		rq.add(new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				}
		));
		rq.start();
	}
}
