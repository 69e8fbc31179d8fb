/*
 * Hosts a WebView that loads the URL passed in the fragment arguments and turns page links
 * carrying custom markers (profile:, favoriteadd:, setting:, restore-do: and others) into native
 * actions. These actions start activities, show dialogs, call the app server through Volley or the
 * async HTTP client, and update SharedData. The webView field stays null until createView runs, so
 * getWebView and execJS only work after the view is built. Any request path that needs the shared
 * queue rq creates it on first use. After each page finishes, the client sets the activity title
 * and the back-to-top flag, and injects JavaScript that syncs the page's toggle switches with the
 * stored location and push preferences.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.ActivityUtils;
import com.zenlanex.chain.tac03449.CustomRequest;
import com.zenlanex.chain.tac03449.Hamburger;
import com.zenlanex.chain.tac03449.MainActivity;
import com.zenlanex.chain.tac03449.MenuActivity;
import com.zenlanex.chain.tac03449.MyVolley;
import com.zenlanex.chain.tac03449.ProfileActivity;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.WebViewActivity;
import com.zenlanex.chain.tac03449.common.DeployUtil;
import com.zenlanex.chain.tac03449.common.NotificationsUtils;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.common.StringUtil;
import com.zenlanex.chain.tac03449.util.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WebFragment extends AbstractFragment {

    /**
     * Tag under which the restore dialog is shown. The restore branch looks it up so that repeated
     * taps never stack a second dialog.
     */
    private final static String DIALOG_TAG = "dialog";
    /**
     * Request code passed to ActivityCompat.requestPermissions when the location toggle is
     * switched on; the grant result is delivered through the activity.
     */
    static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Argument key under which the caller stores the first page URL that createView loads.
     */
    public final static String URL = "url";

    /**
     * Shared Volley queue, null until a request path needs it. sendSetting builds it with
     * Volley.newRequestQueue and the WebView paths use MyVolley.newRequestQueue; whichever runs
     * first creates the queue, and later calls reuse it.
     */
    private RequestQueue rq = null;
    private WebView webView = null;
    private LinearLayout parent = null;
    private String url = null;
    /**
     * Outer-instance reference used inside the inner client and the anonymous listeners; it is the
     * same object as WebFragment.this.
     */
    private WebFragment self = this;
    // プロフィール項目名
    private String nameTitle = "お名前";
    /**
     * Together with nameTitle, these defaults are sent to ProfileActivity when the item-name
     * request fails or returns a non-"000" code. A successful response overwrites all three, and
     * the new values stay for later taps.
     */
    private String kanaTitle = "お名前(カナ)";
    private String birthdayTitle = "お誕生日";
    /**
     * Used both to read the member ID from the restore-do: link and as the parameter name sent to
     * the login API. PARAM_CODE is the name the PIN is sent under, although the link carries it as
     * "code".
     */
    private static final String USER_ID = "user_id";
    private static final String PARAM_CODE = "exchange_code";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout and configures the WebView with JavaScript, DOM storage, form saving,
     * the stored user agent and pinch zoom. The custom client is installed before the first load,
     * so links on the first page are already intercepted.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {

        // getArguments() must be non-null here; a fragment created without a bundle throws
        // NullPointerException at this call.
        url = getArguments().getString(URL);

        parent = (LinearLayout) inflater.inflate(R.layout.webview, container, false);
        webView = (WebView) parent.findViewById(R.id.webView);

        //webview設定
        // プロパティ設定
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new MainShopViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSaveFormData(true);
        // Uses the same user-agent string that the API calls send in their ua parameter, so page
        // requests and API requests identify the client the same way.
        webView.getSettings().setUserAgentString(SharedData.getUA(getActivity()));
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Hides the on-screen zoom buttons while the built-in pinch zoom enabled above keeps
        // working.
        webView.getSettings().setDisplayZoomControls(false);

        //パラメータ付きで各画面へ
        if (url != null) {
            // With no URL argument the WebView stays blank until a caller loads a page through
            // getWebView.
            webView.loadUrl(url);
        }

        return parent;
    }

    // Webオブジェクトを取得
    public WebView getWebView() {
        return webView;
    }

    /**
     * 設定情報をサーバーに送る
     */
    private void sendSetting() {

        String apiUrl = String.format("https://app-api.example/api/user/setting?key=YOUR_API_KEY&uid=%1$s&ua=%2$s&pf=%3$s&&sf=%4$s",
                SharedData.getUUID(getContext()), StringUtil.url2encode(SharedData.getUA(getContext())),
                SharedData.getPush(getContext()) ? "1" : "0",
                SharedData.getSound(getContext()) == false ? "0" : "1");
        DeployUtil.debugLog(getContext(), "API_URL_SETTING", apiUrl);

        // Lazily creates the queue. Volley.newRequestQueue also starts it, so adding the request
        // below is enough.
        if(rq == null) {
            rq = Volley.newRequestQueue(getContext());
        }
        // With a null request body, this JsonObjectRequest constructor issues a GET to apiUrl.
        JsonObjectRequest request = new JsonObjectRequest(apiUrl, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject jsonBody) {
                try {
                    // A missing statusCode makes getString throw JSONException. The catch below
                    // swallows it, so the user sees nothing.
                    String statusCode = jsonBody.getString("statusCode");
                    // For "801" the server's own message is toasted. Control then reaches the else
                    // below and throws, ending in the catch, so no second toast follows.
                    if("801".equals(statusCode) && jsonBody.has("message")) {
                        //エラー時メッセージ表示
                        Toast.makeText(getContext(), jsonBody.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // Only "000" produces the registration-complete toast; every other code ends
                    // silently in the catch.
                    if ("000".equals(statusCode)) {
                        Toast.makeText(getContext(), getContext().getString(R.string.msg_regist_complete), Toast.LENGTH_SHORT).show();
                    } else {
                        throw new Exception();
                    }

                } catch (Exception e) {
                    // 断念して、再度やり直してもらうようにします。
                    return;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures show one generic error toast, and the request is not
                // retried.
                Toast.makeText(getContext(), getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
            }
        });

        rq.add(request);
    }

    /**
     * JavaスクリプトをWebView上で実行します。
     * @param js
     */
    public void execJS(String js) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl("javascript:"+js, null);
        }
    }

    /* Webkit, HTML/JavaScript関連 */
    private class MainShopViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Fetches the shop's profile item names, then opens ProfileActivity. Both the success
            // and the error callback start the activity, so the tap always leads to the profile
            // screen.
            if (url.contains("profile:")) {
                Map<String, String> params = new HashMap<String, String>();
                // 宿のIDとユーザーのIDを取得
                params.put("key", self.getString(R.string.api_key));
                params.put("uid", SharedData.getUUID(self.getActivity()));
                params.put("ua", SharedData.getUA(self.getActivity()));
                // msid is the main shop ID from resources, the same value later passed to
                // ProfileActivity as shopId.
                params.put("msid", self.getActivity().getString(R.string.shop_main_id));

                if(rq == null) {
                    rq = MyVolley.newRequestQueue(self.getActivity());
                }

                CustomRequest shopRequest = new CustomRequest(Request.Method.POST, "https://app-api.example/api/shop/getprofileitemname", params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // On any code other than "000", or on a JSON error, the titles
                                    // already held in the fields are sent unchanged.
                                    if (response.getString("statusCode").equals("000")) {
                                        JSONObject names = response.getJSONObject("names");
                                        nameTitle    = names.getString("name");
                                        kanaTitle    = names.getString("kana");
                                        birthdayTitle   = names.getString("birthday");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                                intent.putExtra("shopId", self.getActivity().getString(R.string.shop_main_id));
                                intent.putExtra("name", nameTitle);
                                intent.putExtra("kana", kanaTitle);
                                intent.putExtra("birthday", birthdayTitle);
                                intent.putExtra("shopId", self.getActivity().getString(R.string.shop_main_id));
                                // SINGLE_TOP reuses a ProfileActivity already at the top of the
                                // task instead of stacking another.
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                self.getActivity().startActivity(intent);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a failed request the profile screen still opens, using the current or
                        // default titles.
                        Intent intent = new Intent(getActivity(), ProfileActivity.class);
                        intent.putExtra("shopId", self.getActivity().getString(R.string.shop_main_id));
                        intent.putExtra("name", nameTitle);
                        intent.putExtra("kana", kanaTitle);
                        intent.putExtra("birthday", birthdayTitle);
                        intent.putExtra("shopId", self.getActivity().getString(R.string.shop_main_id));
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        self.getActivity().startActivity(intent);
                    }
                });
                // Adding request to request queue
                rq.add(shopRequest);
                rq.start();
                // The profile: link itself is never loaded into the WebView.
                return true;

            } else if (url.contains("branchshop:")) {

                // Forwards the shop_id query value to WebViewActivity in chain mode and starts it
                // with request code 1. A missing shop_id is passed on as null.
                Uri uri = Uri.parse(url);
                final String branchShopId = uri.getQueryParameter("shop_id");

                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("shop_id", branchShopId);
                intent.putExtra("model_type", "chain");

                startActivityForResult(intent, 1);

                return true;

                //おきにいり登録ボタン
            } else if (url.contains("favoriteadd:")) {

                // The act value decides the operation: "1" removes the favorite and anything else
                // adds it. The server call only happens after the user confirms with OK.
                Uri uri = Uri.parse(url);
                final String branchShopId = uri.getQueryParameter("shop_id");
                final String state = uri.getQueryParameter("act");
                String title = "";
                String msg = "";
                // Only the title differs between removal and registration; both use the same
                // question text.
                if(state.equals("1")) {
                    //再祖編解除の場合
                    title = getString(R.string.release_regist_title);
                    msg   = getString(R.string.message_question);
                } else {
                    //登録の場合
                    title = getString(R.string.favorite_regist_title);
                    msg   = getString(R.string.message_question);
                }

                new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // Parameters are built when OK is clicked, using the shop ID and
                                // act captured from the link.
                                Map<String, String> params = new HashMap<String, String>();
                                // 宿のIDとユーザーのIDを取得
                                params.put("key", getString(R.string.api_key));
                                params.put("uid", SharedData.getUUID(getActivity()));
                                params.put("ua", SharedData.getUA(getActivity()));

                                params.put("sid", branchShopId);
                                //再祖編解除の場合
                                if(state.equals("1")) {
                                    // Maps the link's act value to the server's verb: "1" becomes
                                    // "delete", anything else "add".
                                    params.put("act", "delete");
                                } else {
                                    params.put("act", "add");
                                }

                                if(rq == null) {
                                    rq = MyVolley.newRequestQueue(getActivity());
                                }

                                CustomRequest shopRequest = new CustomRequest(Request.Method.POST, "https://app-api.example/api/favorite", params,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try{
                                                    if (response.getString("statusCode") != null && response.getString("statusCode").equals("000")) {
                                                        // Reloads the page on success so it shows the new
                                                        // favorite state. Other codes and JSON errors are
                                                        // ignored.
                                                        webView.reload();
                                                    }
                                                }catch(JSONException e){

                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Any Volley error shows the generic error toast, and the
                                        // page is not reloaded.
                                        Toast.makeText(getContext(), getString(R.string.msg_volley_error), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // Adding request to request queue
                                rq.add(shopRequest);

                            }
                        })
                        //もどる
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            // Cancel does nothing beyond the dialog dismissing itself.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                return true;

            } else if (url.contains("restore:")) {

                // Shows the restore dialog with the main shop ID. If a fragment tagged DIALOG_TAG
                // already exists, nothing is shown and the new fragment is discarded.
                DataRestoreDialogFragment dataRestoreDialogFragment = new DataRestoreDialogFragment();
                Bundle argument = new Bundle();
                argument.putString("shopId", getString(R.string.shop_main_id));
                dataRestoreDialogFragment.setArguments(argument);

                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                Fragment dialog = supportFragmentManager.findFragmentByTag(DIALOG_TAG);
                if (dialog == null) {
                    dataRestoreDialogFragment.show(supportFragmentManager, DIALOG_TAG);
                }

                return true;
            } else if(url.contains("mailto:")){
                // Hands the whole mailto: URL to a mail app through ACTION_SENDTO. If no app
                // handles it, the exception is swallowed, and true is still returned so the
                // WebView never tries to load the mailto: link.
                Intent mintent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                mintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                try {
                    view.getContext().startActivity(mintent);
                } catch (ActivityNotFoundException e) {
                    // メールアプリがない場合は何もしない
                }
                return true;
                //連携店舗リンク
            } else if(url.contains("shoppage:")){

                Uri uri = Uri.parse(url);
                final String branchShopId = uri.getQueryParameter("shop_id");
                // Unlike branchshop:, this skips an empty or missing shop_id, starts the activity
                // without expecting a result, and adds SINGLE_TOP.
                if (!(TextUtils.isEmpty(branchShopId))) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("shop_id", branchShopId);
                    intent.putExtra("model_type", "chain");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                return true;

            } else if (url.contains("https://app-api.example/sp/event/detail?")) // 2階層目のカレンダーにアクセスした際はバックボタン無効に
            {
                // Sets calendarDetail_flg only when calendar_flg is already set. This branch does
                // not return, so the event page still loads through view.loadUrl at the end.
                if (MainActivity.calendar_flg)
                    MainActivity.calendarDetail_flg = true;

            } else if (url.contains("setting:")) {

                // The key query value selects the action: "notification" and "location" update
                // stored toggles, and any other key is passed to shareSns as the share target.
                String shareText = "";
                String name  = "";
                String url_tmp = "" ;
                String share_msg = "" ;
                String encoded_msg = "" ;
                Uri uri    = Uri.parse(url);

                String value = uri.getQueryParameter("value");
                String key   = uri.getQueryParameter("key");

                if ( key.equals("notification") ) {
                    // プッシュのチェックボックス
                    // value = 1  ON
                    // value = 0  OFF
                    SharedData.setPush(getActivity(), value.equals("1"));
                    // The push value is stored before sendSetting runs, so the request reads the
                    // new setting.
                    sendSetting();

                    // Enabling push while system notifications are off only shows a warning; the
                    // stored preference stays on.
                    if (value.equals("1") && !NotificationsUtils.isNotificationEnabled(getContext())) {
                        // 端末の通知設定がOFFの場合、通知を受け取ることが出来ないことを、ダイアログ表示する。
                        new AlertDialog.Builder(getActivity())
                                .setTitle("プッシュ通知")
                                .setMessage("プッシュ通知を受け取るためには、お使いのデバイスの設定で" + getActivity().getString(R.string.app_name) + "通知をオンにする必要があります。")
                                .setPositiveButton("OK", null)
                                .show();
                    }
                    return true;
                } else if ( key.equals("location") ) {
                    // 今いる場所のチェックBOX
                    // value = 1  ON
                    // value = 0  OFF
                    SharedData.setLocation(getActivity(), value.equals("1"));

                    if (value.equals("1") && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Permission not granted

                        ActivityCompat.requestPermissions(
                                getActivity(),
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                    }
                    return true;
                } else {
                    // SNSシェアボタン
                    name  = getString(R.string.app_name) ;
                    // Builds the share text as "[app name]" followed by the share message and the
                    // download URL for the main shop. For example, app name A, message M and URL U
                    // give "[A]MU".
                    shareText = getString(R.string.msg_share);
                    url_tmp = String.format("https://app-api.example/app/download?sid=%1$s", self.getActivity().getString(R.string.shop_main_id));
                    share_msg = "[" + name + "]" + shareText + url_tmp;

                    try{
                        // If encoding throws, encoded_msg stays "" and shareSns still receives the
                        // raw message.
                        encoded_msg = URLEncoder.encode(share_msg, "utf-8");
                    }catch (Exception e){
                        Log.e("catch Exception", "When URLEncoder msg. " + e.toString());
                    }
                    // name is reused as a format pattern, so tag_name becomes the app name
                    // followed by the suffix.
                    name = "%1$s公式アプリ";
                    String tag_name = String.format(name, getString(R.string.app_name));
                    new ActivityUtils().shareSns(key, url_tmp, tag_name, share_msg, encoded_msg, getActivity());

                    return true;
                }
            } else if (url.contains("handover:")){
                // Replaces the marker with the server's handover page for this UUID and main shop
                // ID, loaded in this WebView.
                webView.loadUrl(
                        String.format("https://app-api.example/sp/setting/handover?uid=%1$s&sid=%2$s"
                                , SharedData.getUUID(getActivity()), self.getActivity().getString(R.string.shop_main_id)));
                return true;

            } else if (url.matches(".*/sp/setting/use-setting[/]?\\?.*")) {
                // 設定情報の利用許可を記録する
                SharedData.setUseSetting(getContext(), true);
            } else if (url.contains("rule:")) {
                // Shows the rule dialog with an empty tag, so this path has no duplicate check.
                RuleDialogFragment ruleDialogFragment = new RuleDialogFragment();
                Bundle argument = new Bundle();
                argument.putString("shopId", self.getActivity().getString(R.string.shop_main_id));
                ruleDialogFragment.setArguments(argument);
                ruleDialogFragment.show(self.getActivity().getSupportFragmentManager(), "");
                return true;
            } else if (url.contains("restore-do:")) {
                // Validates the restore form values carried in the link and collects every error
                // into one message before deciding whether to call the server.
                Uri uri = Uri.parse(url);
                String errorMessage = "";
                String userId = uri.getQueryParameter(USER_ID);
                String exchangeCode  = uri.getQueryParameter("code");
                String agree = uri.getQueryParameter("agree");

                if (userId.length() == 0)  {
                    errorMessage += "会員IDを入力してください。\n";
                }
                if (exchangeCode.length() == 0) {
                    errorMessage += "PINを入力してください。\n";
                }
                if (agree.equals("false")) {
                    errorMessage += "利用規約に同意するにチェックを入れてください。";
                }
                if (errorMessage.length() > 0) {
                    // Removes one trailing newline. If only the ID is empty, its line loses the
                    // "\n". If the agreement error comes last, it has no newline and nothing is
                    // removed.
                    Pattern p = Pattern.compile("\n$");
                    Matcher m = p.matcher(errorMessage);
                    errorMessage = m.replaceFirst("");
                    Toast toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    // Sends the member ID and PIN as query parameters of a GET through HttpUtils,
                    // together with the shop, UUID and encoded UA already in the URL.
                    String loginApiUrl = String.format("https://app-api.example/api/user/logincode?key=YOUR_API_KEY&msid=%1$s&uid=%2$s&ua=%3$s",
                            self.getActivity().getString(R.string.shop_main_id),
                            SharedData.getUUID(self.getActivity()),
                            StringUtil.url2encode(SharedData.getUA(self.getActivity())));
                    Log.i("api url", loginApiUrl);
                    RequestParams requestParams = new RequestParams();
                    requestParams.add(USER_ID, userId);
                    requestParams.add(PARAM_CODE, exchangeCode);
                    HttpUtils.get(loginApiUrl, requestParams, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            Log.i("Post onResponse", response.toString());
                            try {
                                // get returns an Object, so this is true only when statusCode is
                                // the String "000".
                                if (response.get("statusCode").equals("000")) {
                                    Toast.makeText(getActivity(), "アカウントを復元しました。", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(self.getActivity(), MenuActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                    // After the restore succeeds, the menu opens and the startup
                                    // and from-hamburger flags are updated.
                                    self.getActivity().startActivity(intent);
                                    SharedData.setStartUp(getActivity(), false);
                                    SharedData.setFromHamburger(self.getActivity(), true);
                                } else {
                                    Toast.makeText(getActivity(), "会員IDまたはPINが違います。", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("onResponse: ", e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // Transport or HTTP failures are only logged; the user sees no
                            // message.
                            Log.d("user login API:", "Post Error" + errorResponse);
                        }
                    });
                }
                return true;
            } else if (url.contains("restore-cancel:")) {
                // Steps back in the WebView history if possible; otherwise closes the hosting
                // activity.
                if (webView.canGoBack()) {
                    // 1つ前に戻れる場合は1つ戻る
                    webView.goBack();
                } else {
                    // 1つ前に戻れない場合は戻る
                    self.getActivity().finish();
                }
                return true;

            } else if (url.contains("uplink-browser:")) {
                Log.d("debug", url);
                Uri uri = Uri.parse(url);
                // Only links whose host is "copy" are handled here. Any other uplink-browser: link
                // leaves this block and loads through view.loadUrl at the end.
                if(uri.getHost().equals("copy"))
                {
                    String copyMessage = uri.getQueryParameter("code");
                    ClipData clipData = ClipData.newPlainText("Copied Text", copyMessage);
                    ClipboardManager clipBoardManager = (ClipboardManager)
                            getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                    //クリップボードに格納するItemを作成
                    clipBoardManager.setPrimaryClip(clipData);
                    //クリップボードに格納
                    clipBoardManager.setText(copyMessage);
                    Log.d("debug", uri.getQueryParameter("code"));
                    return true;
                }
            } else if (!isAppServerUrl(url)) {
                // Any URL that is not https on the app server host is opened by an external app
                // through ACTION_VIEW, and the WebView does not load it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                return true;
            } else if(url.contains(String.format("https://app-api.example/sp/info/rule?sid=%1$s",
                    self.getActivity().getString(R.string.shop_main_id)))) {
                //サービス利用規約
            }

            // Loads every case that fell through, including app-server pages, the event detail,
            // use-setting and non-copy uplink links, in this same WebView.
            view.loadUrl(url);

            return true;
        }

        /**
         * True only for the https scheme with the app server host, compared ignoring case. For
         * example, an http URL on the same host gives false and is opened externally.
         */
        private boolean isAppServerUrl(String url) {
            Uri uri = Uri.parse(url);
            return "https".equalsIgnoreCase(uri.getScheme())
                    && "app-api.example".equalsIgnoreCase(uri.getHost());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs on every finished load: stops the progress indicator, sets the title, records
            // the back-to-top flag and syncs the toggles.
            super.onPageFinished(view, url);

            //プログレスバーを終了
            finishProgress();

            // タイトルを変える
            if (url != null && url.equals(String.format("https://app-api.example/sp/setting?sid=%1$s&uid=%2$s", self.getActivity().getString(R.string.shop_main_id), SharedData.getUUID(self.getActivity())))) {

                // Only the exact settings-top URL for this shop and UUID gets its title from
                // Hamburger.getPageTitle. Any other form, such as reordered query parameters, uses
                // the document title.
                getActivity().setTitle(Hamburger.getPageTitle(getContext(), url, webView.getTitle()));
            } else {
                getActivity().setTitle(webView.getTitle());
            }

            // 戻るボタン処理 ( Androidのデフォルトの戻るボタンを押した時用)
            SharedData.setBackTop(getActivity(), Hamburger.getBackTopFlg(getContext(), url, getActivity().getString(R.string.shop_main_id), SharedData.getUUID(getActivity())));

            // Runs after use-setting has been recorded, on every page. The script only takes
            // effect where elements with the ids location and notification exist.
            if (SharedData.isUseSetting(getActivity())) {

                // 表示画面のトグルスイッチへ設定状態を反映する
                String js = "var elocation    = document.getElementById( 'location' ) ;";
                js += "var notification = document.getElementById( 'notification' ) ;";

                // The placeholders receive literal true or false. For example, location on and
                // push off give if(true) and if(false), so location gets "tgl active" and
                // notification gets "tgl".
                js += "if(%1$s)";
                js += " elocation.setAttribute('class', 'tgl active');";
                js += "else";
                js += " elocation.setAttribute('class', 'tgl');";

                js += "if(%2$s)";
                js += " notification.setAttribute('class', 'tgl active');";
                js += "else";
                js += " notification.setAttribute('class', 'tgl');";

                js = String.format(js
                        , SharedData.getLocation(getActivity()) ? "true" : "false"
                        , SharedData.getPush(getActivity()) ? "true" : "false");

                // Injects the built script through execJS, which picks the method that suits the
                // Android version.
                execJS(js);
            }

        }

    }
}
