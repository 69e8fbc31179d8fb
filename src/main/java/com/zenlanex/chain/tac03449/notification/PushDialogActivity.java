/*
 * Handles a tapped push notification along one of two paths, chosen by the contents_type extra.
 * For "SNS" it cancels the notification and shows an alert: the detail button opens the pushed
 * link in an external viewer, and both buttons report the push as read. For any other type it
 * shows a progress dialog, fetches the push detail as JSON with one attempt, and on status "000"
 * fills in shop name and send date and loads the returned link in a WebView. The Close and Confirm
 * handlers finish the activity, and Confirm hands push id, key, page URL and contents type on to
 * MainActivity.
 */
package com.zenlanex.chain.tac03449.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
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
import com.zenlanex.chain.tac03449.MainActivity;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.common.DeployUtil;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.common.StringUtil;
import com.zenlanex.chain.tac03449.item.ProgressDialogEx;

import org.json.JSONObject;

/**
 * プッシュ通知受信ダイアログ表示クラス.
 */
public class PushDialogActivity extends Activity {
    public static final String INTENT_NOTIFICATION = "notification";
    public static final String INTENT_KEY_PUSH_ID = "push_id";
    public static final String INTENT_KEY_PUSH_KEY = "push_key";
    public static final String INTENT_KEY_PUSH_URL = "url";
    public static final String INTENT_KEY_PUSH_TITLE = "title";
    public static final String INTENT_KEY_PUSH_LINK = "link";
    public static final String INTENT_KEY_PUSH_CONTENTS_TYPE = "contents_type";

    /**
     * Set from the intent in onCreate, then replaced by the detail response's value, which
     * OnClickConfirm forwards.
     */
    private String contents_type = "";
    private String pushKey = "";
    private String pushId = "";
    /**
     * Filled only by a successful detail response; if Confirm is pressed before that, MainActivity
     * receives an empty URL.
     */
    private String page_url = "";
    /**
     * Created in onCreate and used by both the detail request and pushStatusUpdate, so
     * pushStatusUpdate must not run before onCreate.
     */
    private RequestQueue rq = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rq = Volley.newRequestQueue(getApplicationContext());

        contents_type = getIntent().getStringExtra(INTENT_KEY_PUSH_CONTENTS_TYPE);
        pushId = getIntent().getStringExtra(INTENT_KEY_PUSH_ID);
        pushKey = getIntent().getStringExtra(INTENT_KEY_PUSH_KEY);

        if (contents_type != "" && contents_type.equals("SNS")) {
            NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the push id string parsed as an int; a non-numeric or missing
            // id makes Integer.valueOf throw.
            mNM.cancel(Integer.valueOf(getIntent().getStringExtra(INTENT_KEY_PUSH_ID)));


            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(PushDialogActivity.this, R.style.AlertDialogTheme));
            alertDialog.setTitle(getString(R.string.app_name));
            alertDialog.setMessage(getIntent().getStringExtra(INTENT_KEY_PUSH_TITLE));
            alertDialog.setPositiveButton(getString(R.string.dialog_detail), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reported before leaving, and the stored push key is cleared inside
                    // pushStatusUpdate.
                    pushStatusUpdate();

                    // ACTION_VIEW hands the link to whichever app handles that URI, so it opens
                    // outside this activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra(INTENT_KEY_PUSH_LINK)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    finish();
                }
            });

            alertDialog.setNegativeButton(getString(R.string.dialog_close_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pushStatusUpdate();
                    finish();
                }
            });
            alertDialog.show();
        } else {
            setContentView(R.layout.activity_push_dialog);

            final FrameLayout mainLayout = (FrameLayout) findViewById(R.id.layMain);
            // Kept hidden behind the progress dialog until the detail response arrives.
            mainLayout.setVisibility(View.INVISIBLE);
            final ProgressDialogEx progressDialogEx = new ProgressDialogEx(this);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            progressDialogEx.show();
            // Positional arguments in order: API key, device UUID, URL-encoded user agent, push
            // key from the intent, and action "receive".
            String urlPushDetail = String.format(
                    "https://push-api.example/api/push/detail?key=%1$s&uid=%2$s&ua=%3$s&pk=%4$s&act=%5$s"
                    , getString(R.string.api_key)
                    , SharedData.getUUID(getApplicationContext())
                    , StringUtil.url2encode(SharedData.getUA(getApplicationContext()))
                    , getIntent().getStringExtra(INTENT_KEY_PUSH_KEY),
                    "receive"
            );

            DeployUtil.debugLog(this, "API_URL_PUSH_DETAIL", urlPushDetail);

            JsonObjectRequest pushDetailReq = new JsonObjectRequest(urlPushDetail, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Checked first because the dialog may already be gone, for example if the
                    // activity was closing.
                    if (progressDialogEx.isShowing()) {
                        progressDialogEx.dismiss();
                    }

                    final FrameLayout mainLayout = (FrameLayout) findViewById(R.id.layMain);
                    mainLayout.setVisibility(View.VISIBLE);

                    try {
                        // Any status other than "000" closes the screen without showing the
                        // detail.
                        if (!"000".equals(response.getString("statusCode"))) {
                            finish();
                            return;
                        }

                        // Re-inflating the layout replaces the hierarchy made visible just above,
                        // which is why layMain is looked up and made visible again afterwards.
                        setContentView(R.layout.activity_push_dialog);
                        contents_type = response.getString("contents_type");
                        page_url = response.getString("link");
                        ((TextView)findViewById(R.id.txtShopName)).setText(response.getString("shop_name"));
                        ((TextView)findViewById(R.id.txtSendDate)).setText(response.getString("send_date"));
                        ((FrameLayout)findViewById(R.id.layMain)).setVisibility(View.VISIBLE);

                        WebView webPushDetail = (WebView) findViewById(R.id.webView);

                        // setMixedContentMode exists only from API 21, so older devices keep the
                        // WebView default.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            webPushDetail.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                        }

                        webPushDetail.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                                builder.setMessage(getString(R.string.msg_ssl_error));
                                builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        handler.cancel();
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        handler.cancel();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        });

                        webPushDetail.getSettings().setBuiltInZoomControls(true);
                        webPushDetail.getSettings().setJavaScriptEnabled(true);
                        webPushDetail.getSettings().setDomStorageEnabled(true);
                        webPushDetail.getSettings().setPluginState(WebSettings.PluginState.ON);
                        webPushDetail.getSettings().setSaveFormData(true);
                        // The page sees the same user agent that was sent with the detail request.
                        webPushDetail.getSettings().setUserAgentString(SharedData.getUA(getApplicationContext()));

                        webPushDetail.loadUrl(StringUtil.null2string(page_url));
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only the progress dialog is dismissed; the activity stays
                    // open with its layout still invisible.
                    if (progressDialogEx.isShowing()) {
                        progressDialogEx.dismiss();
                    }
                }
            });

            // 2500 ms timeout, zero retries and backoff 1.0, so the detail request is tried
            // exactly once.
            pushDetailReq.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1.0f));
            rq.add(pushDetailReq);
        }
    }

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
     * Takes a View, the signature used for layout click handlers. It dismisses without reporting
     * the push as read, but still clears the stored push key.
     */
    public void OnClickClose(View view) {
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancel(Integer.valueOf(getIntent().getStringExtra(INTENT_KEY_PUSH_ID)));
        SharedData.setPushKey(getApplicationContext(), null);
        finish();
    }

    public void OnClickConfirm(View view) {
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancel(Integer.valueOf(getIntent().getStringExtra(INTENT_KEY_PUSH_ID)));

        // Reports the read status before switching screens; the request runs on its own, and no
        // response is awaited.
        pushStatusUpdate();
        SharedData.setEventType(this, contents_type);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // setFlags replaces all flags and addFlags below ORs in SINGLE_TOP, so this order keeps
        // all three flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // These literal keys match the INTENT_KEY_PUSH_* values, so MainActivity can read them
        // with the same constants.
        intent.putExtra("push_id", pushId);
        intent.putExtra("push_key", pushKey);
        intent.putExtra("url", page_url);
        intent.putExtra("contents_type", contents_type);
        intent.addFlags((Intent.FLAG_ACTIVITY_SINGLE_TOP));
        startActivity(intent);
        finish();
    }

    /**
     * Sends a one-shot "read" report for pushKey and ignores both the response and any error.
     * Unlike the detail request, the user agent comes from a new WebView's default settings rather
     * than SharedData.
     */
    private void pushStatusUpdate() {
        String urlPushStore = String.format(
                "https://push-api.example/api/push?key=%1$s&uid=%2$s&ua=%3$s&pk=%4$s&act=%5$s"
                , getString(R.string.api_key)
                , SharedData.getUUID(getApplicationContext())
                , StringUtil.url2encode(new WebView(getApplicationContext()).getSettings().getUserAgentString())
                , pushKey
                , "read"
        );

        DeployUtil.debugLog(this, "API_URL_PUSH", urlPushStore);

        // The stored push key is cleared before the request is sent, so it is gone even if the
        // report fails.
        SharedData.setPushKey(getApplicationContext(), null);

        JsonObjectRequest pushStoreReq = new JsonObjectRequest(urlPushStore, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        rq.add(pushStoreReq);

    }
}
