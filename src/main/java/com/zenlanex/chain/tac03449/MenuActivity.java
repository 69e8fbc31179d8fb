/*
 * Shows the top menu in a full-screen WebView and turns the custom links clicked in that page into
 * native screens, scanners, external viewers or store listings. onCreate sets up the WebView and
 * its client. The client's shouldOverrideUrlLoading tests each link against a fixed sequence of
 * substrings and always consumes the navigation. Screens and callbacks share state through
 * SharedData flags: the initial-activation flag decides whether onResume reloads the page, the
 * reader type set before a scan tells onActivityResult which API gets the code, and a stored
 * deep-link URL passes from handleIntent to handleDeepLink, which runs in onStart. onResume also
 * checks for a forced update and asks the page to refresh its badge count through JavaScript.
 */
package com.zenlanex.chain.tac03449;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.api.PointBarcodeApi;
import com.zenlanex.chain.tac03449.api.StampAuthApi;
import com.zenlanex.chain.tac03449.api.TopmenuAPI;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.common.UpApp;
import com.zenlanex.chain.tac03449.item.ProgressDialogEx;
import com.zenlanex.chain.tac03449.util.HttpUtils;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as ComponentCallbacks2 so onTrimMemory can reset the session flags when the UI
 * is hidden.
 */
public class MenuActivity extends FragmentActivity implements ComponentCallbacks2 {
    /**
     * Main shop id, read from resources in onCreate; it is passed to every stamp, barcode and
     * inner-browser screen started from here.
     */
    private String shopId = null;
    private String seq = null;

    /**
     * Created and loaded in onCreate, then loaded again on every onResume; onResume reads its
     * stored result back through TopmenuData to get the force-update flag.
     */
    private TopmenuAPI topmenuApi = null;

    /**
     * Only the app-version response sets this true. While alertForceUpdate is also null, it lets
     * forceUpdateAlert compare versions. The alert's OK button sets it false again.
     */
    private Boolean force_update = false;
    /**
     * Latest version string from the app-version response; this field and store_url stay null
     * until that response arrives.
     */
    private String store_version = null;
    private String store_url = null;
    /**
     * Default profile labels handed to ProfileActivity on first launch; a status 000 reply to the
     * profile-item-name request replaces them and saves them in SharedData.
     */
    private String nameTitle = "お名前";
    private String kanaTitle = "お名前(カナ)";
    private String birthdayTitle = "お誕生日";
    /**
     * Same object as this; anonymous listeners use it to pass the activity to the scanner
     * integrator and to startActivity.
     */
    private MenuActivity activity = null;
    /**
     * True while a wrapped error toast is on screen, so result() shows no second toast until the
     * wrapper view detaches.
     */
    private boolean isToast = false;
    /**
     * Volley queue created the first time a stamp QR result arrives, then reused by later stamp
     * and barcode calls.
     */
    private RequestQueue rq = null;

    static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    /**
     * The top-menu view; the client below handles every link, and execJS and barcode_result act on
     * this view.
     */
    private WebView webView;
    private GoogleApiClient mClient;
    /**
     * Rebuilt in onResume from shop id, UUID and the initial-activation flag; onPageFinished then
     * sets it to the finished URL with any cid parameter removed.
     */
    private String top_page_url;

    /**
     * App Indexingのためのリンク
     **/
    private String AppIndexing_WEB_URL;

    /**
     * Non-null while the update alert exists; until the alert's OK button clears it, it blocks
     * both a new version request in onResume and a second dialog in forceUpdateAlert.
     */
    private AlertDialog alertForceUpdate;
    /**
     * The last network warning, kept so checkConnected can dismiss it before showing a new one and
     * dialogs never stack.
     */
    private AlertDialog alertNetWork;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // First start: sets activation to "1" and opens the profile screen. The labels passed are
        // still the defaults, because the label request further down has not answered yet.
        if(SharedData.isStartUp(this.getApplicationContext())) {
            // 初回起動時の処理
            SharedData.setInitialActivation(this.getApplicationContext(), "1");
            Intent profileIntent = new Intent(this.getApplicationContext(), ProfileActivity.class);
            profileIntent.putExtra("shopId", getString(R.string.shop_main_id));
            profileIntent.putExtra("name", nameTitle);
            profileIntent.putExtra("kana", kanaTitle);
            profileIntent.putExtra("birthday", birthdayTitle);
            profileIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(profileIntent);
        }

        activity = this;
        // Stores a user agent built from an empty seed. The WebView's user agent and the "ua"
        // parameter of every API call read it back from SharedData, so it must be set before them.
        SharedData.setUA( this, "");

        topmenuApi = new TopmenuAPI(this);
        topmenuApi.load();

        // 上部のタイトルバーを表示しない
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // 位置情報サービスを開始
        ((UpApp) getApplication()).startLocationService();

        shopId = getString(R.string.shop_main_id);

        String uuid = SharedData.getUUID(this.getApplicationContext());
        // Built with the activation flag as it is now; on first start it is "1", so the first load
        // sends isInitialAccess=1.
        top_page_url = String.format("https://app-server.example/sp/top-menu?sid=%1$s&uid=%2$s&isInitialAccess=%3$s",shopId,uuid, SharedData.getInitialActivation(this.getApplicationContext()));

        // Must come after the requestFeature call above, because Android rejects window feature
        // requests once content has been set.
        setContentView(R.layout.activity_webview_top);


        // 各機能のタイトルを取得
        if(SharedData.isFirstSegment(this.getApplicationContext())) {
            // Requested only while SharedData reports the first segment. On status 000 the three
            // labels replace the defaults and are saved; any other status, a missing key or a
            // failure is only logged.
            RequestParams params = new RequestParams();
            params.put("key", getString(R.string.api_key));
            params.put("uid", SharedData.getUUID(this));
            params.put("ua", SharedData.getUA(this));
            params.put("msid", getString(R.string.shop_main_id));
            HttpUtils.post("https://app-server.example/api/shop/getprofileitemname",params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        String result_code = response.getString("statusCode");
                        if(result_code.equals("000")) {
                            JSONObject names = response.getJSONObject("names");
                            nameTitle = names.getString("name");
                            kanaTitle = names.getString("kana");
                            birthdayTitle = names.getString("birthday");
                            SharedData.setNameTitle(MenuActivity.this.getApplicationContext(), nameTitle);
                            SharedData.setKanaTitle(MenuActivity.this.getApplicationContext(), kanaTitle );
                            SharedData.setBirthdayTitle(MenuActivity.this.getApplicationContext(), birthdayTitle);
                        } else {
                            Log.e("onResponse: ", "statusCode is not 000");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("onResponse: ", e.getMessage());
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.e("ユーザ名タイトル取得", String.valueOf(errorResponse));
                }
            });
        }

        //////////////////////////////////////////////////////////////////////////////////
        // SetWebView
        //////////////////////////////////////////////////////////////////////////////////
        final ProgressDialogEx loading = new ProgressDialogEx(this);
        // One builder serves every SSL error; each error sets the message and button again and
        // then creates a new dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // force_update is still false here, so this call shows nothing; the alert can only appear
        // after the version response requested in onResume.
        forceUpdateAlert();

        // localWebViewClient
        WebViewClient localWebViewClient = new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Cancelling stops loading the page that has the certificate error; the dialog
                // only informs the user and gives no way to continue.
                handler.cancel();
                builder.setMessage(getString(R.string.msg_ssl_error));
                builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = builder.create();

                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links are matched with contains rather than as prefixes, and the first match
                // wins. A new link type must not contain the text of an earlier test, and it
                // belongs before broad tests such as link: and the final fallback.
                if( url.contains("top-menu:") ){
                    // Sets activation to "0" so the relaunched activity's onResume does not reload
                    // the page again. It then finishes and restarts with the same intent; the
                    // overridePendingTransition calls around finish suppress both animations.
                    SharedData.setInitialActivation(MenuActivity.this.getApplicationContext(), "0");

                    final Intent intent = MenuActivity.this.getIntent();
                    overridePendingTransition(0, 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(intent);
                }
                else if( url.contains("top-menu-shop:") ){
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_SHOP_SEARCH");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    // Reloading after the launch refreshes the top page for when the user comes
                    // back; most MainActivity launches below follow the same pattern.
                    webView.reload();
                }
                else if( url.contains("top-menu-menu:") ){
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_MENU");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                else if( url.contains("top-menu-stamp:") ){
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_STAMP");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("barcode:") ){
                    // Reader type 2 makes onActivityResult send the scanned content to
                    // PointBarcodeApi.
                    SharedData.setReaderType(activity, 2);

                    IntentIntegrator integrator = new IntentIntegrator(activity);
                    integrator.setCaptureActivity(PointBarcodeActivity.class);
                    integrator.initiateScan();
                    return true;
                }
                else if( url.contains("uplink-stamp:") ){

                    // Both flags and the seq query value are stored before the type dispatch, so
                    // every stamp method sees them.
                    SharedData.setDirectFromTop(MenuActivity.this.getApplicationContext(),true);
                    SharedData.setBackTop(MenuActivity.this.getApplicationContext(),true);
                    Uri stampUrl = Uri.parse(url);
                    String type = stampUrl.getQueryParameter("type");
                    SharedData.setStampSeq(MenuActivity.this.getApplicationContext(), stampUrl.getQueryParameter("seq"));
                    Bundle bundle = new Bundle();
                    bundle.putString("shopId", shopId);
                    FragmentManager manager = getSupportFragmentManager();

                    if (type.equals("qrcode")) {
                        // Reader type 1 makes onActivityResult send the scanned QR content to
                        // StampAuthApi.
                        SharedData.setReaderType(activity, 1);
                        IntentIntegrator integrator = new IntentIntegrator(activity);
                        integrator.setCaptureActivity(StampQRActivity.class);
                        integrator.initiateScan();


                    } else if (type.equals("bluetooth")) {

                        // Runtime permissions do not exist below Android M, so there the flag
                        // stays true and the beacon screen always opens.
                        Boolean isPermitAccessCoarseLocation = true;
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (MenuActivity.this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                isPermitAccessCoarseLocation = true;
                            } else {
                                isPermitAccessCoarseLocation = false;
                            }
                        }
                        // パーミッションが有効になってない場合はエラー表示して終了
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isPermitAccessCoarseLocation) {
                            String appName = getString(R.string.app_name);
                            Toast.makeText(getApplicationContext(),
                                    "位置情報を利用するためには、お使いのデバイスの設定で" + appName + "に位置情報を" + "常に許可する必要があります。", Toast.LENGTH_LONG).show();
                        } else {
                            // The beacon identifiers come from the link's uuid, major_id and
                            // minor_id query values and are forwarded unchanged as extras.
                            String uuid = stampUrl.getQueryParameter("uuid");
                            String majorId = stampUrl.getQueryParameter("major_id");
                            String minorId = stampUrl.getQueryParameter("minor_id");
                            Intent intent = new Intent(getApplicationContext(), StampBluetoothActivity.class);
                            intent.putExtra("shopId", shopId);
                            intent.putExtra("uuid", uuid);
                            intent.putExtra("major_id", majorId);
                            intent.putExtra("minor_id", minorId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }


                    } else if (type.equals("wifi")) {
                        Intent intent = new Intent(getApplicationContext(), StampWifiActivity.class);
                        intent.putExtra("shopId", shopId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        // Any type other than qrcode, bluetooth or wifi falls back to the
                        // code-entry screen.
                        Intent intent = new Intent(getApplicationContext(), StampCodeAuthActivity.class);
                        intent.putExtra("shopId", shopId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                    return true;
                }
                else if( url.contains("ticketlist:") ){
                    Uri ticketlistUrl = Uri.parse(url);
                    // The seq query value goes to MainActivity only as an extra; unlike the memo
                    // branches, it is not saved as the stamp seq.
                    String seq = ticketlistUrl.getQueryParameter("seq");
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_STAMP_TICKET");
                    intent.putExtra("seq",seq);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("memoregist:") ){
                    Uri memoUrl = Uri.parse(url);
                    String seq = memoUrl.getQueryParameter("seq");
                    // memoregist and memolist both save seq as the stamp seq and also pass it as
                    // an extra before opening their MainActivity page.
                    SharedData.setStampSeq(MenuActivity.this.getApplicationContext(),seq);

                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_RESERVE_REGIST");
                    intent.putExtra("seq",seq);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("memolist:") ){
                    Uri memoUrl = Uri.parse(url);
                    String seq = memoUrl.getQueryParameter("seq");
                    SharedData.setStampSeq(MenuActivity.this.getApplicationContext(),seq);

                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_RESERVE_LIST");
                    intent.putExtra("seq",seq);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("coupon-detail:") ){
                    // Saves cid as the coupon history. The next onResume appends it to the top
                    // URL, so cid 42 adds "&cid=42", and then resets the history to "0".
                    SharedData.setBackTop(MenuActivity.this.getApplicationContext(),true);
                    Uri couponDetailUrl = Uri.parse(url);
                    String cid = couponDetailUrl.getQueryParameter("cid");
                    SharedData.setTapPushInMenu(MenuActivity.this.getApplicationContext(), false);
                    SharedData.setCouponIdHistory(MenuActivity.this.getApplicationContext(), cid);
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION", "ACTION_COUPON_DETAIL");
                    intent.putExtra("ACTION_PAGE_ID", cid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("top-menu-booking:") ){
                    SharedData.setBackTop(MenuActivity.this.getApplicationContext(),true);
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_BOOKING");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("push://") ){
                    Uri pushUrl = Uri.parse(url);
                    String pk = pushUrl.getQueryParameter("pk");
                    String uplId = pushUrl.getQueryParameter("uplid");

                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION", "ACTION_PUSH_DETAIL");
                    intent.putExtra("ACTION_PUSH_KEY", pk);
                    intent.putExtra("ACTION_UPL_ID", uplId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("top-menu-point:") ){
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_POINT");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("top-menu-point-detail:") ){
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_POINT_DETAIL");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("top-menu-point-tickets:") ){
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_POINT_TICKETS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("top-menu-event:") ){
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    // A link that is exactly "top-menu-event:" opens the calendar; any longer link
                    // is parsed for page_id and opens that event's detail.
                    if ( url.equals("top-menu-event:") ) {
                        intent.putExtra("ACTION","ACTION_CALENDAR");
                    }
                    else {
                        Uri eventDetailUrl = Uri.parse(url);
                        String pageId = eventDetailUrl.getQueryParameter("page_id");
                        intent.putExtra("ACTION","ACTION_EVENT_DETAIL");
                        intent.putExtra("ACTION_PAGE_ID",pageId);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("top-menu-movie:") ){
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_MOVIE");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("digital-ticket:") ){
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_DIGITAL_TICKET");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("top-menu-push:") ){
                    SharedData.setTapPushInMenu(MenuActivity.this.getApplicationContext(), true);
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_NEWS");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("top-menu-info:") ){
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_INFORMATION");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                /**
                 * トークメニュー用のリンク
                 */
                else if( url.contains("top-menu-talk:") ){

                    // Talk opens its own activity instead of MainActivity, after setting the
                    // talk-show-top flag to "0".
                    SharedData.setTalkShowTop(MenuActivity.this.getApplicationContext(), "0");

                    Intent intent = new Intent( activity, TalkTimelineActivity.class );
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity( intent );
                }
                else if( url.contains("top-menu-coupon:") ){
                    SharedData.setTapPushInMenu(MenuActivity.this.getApplicationContext(), false);
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    // As with events, the bare link opens the coupon list and a longer link opens
                    // the coupon whose page_id it carries.
                    if( url.equals("top-menu-coupon:")) {
                        intent.putExtra("ACTION","ACTION_COUPON");
                    } else {
                        Uri couponDetailUrl = Uri.parse(url);
                        String pageId = couponDetailUrl.getQueryParameter("page_id");
                        intent.putExtra("ACTION", "ACTION_COUPON_DETAIL");
                        intent.putExtra("ACTION_PAGE_ID", pageId);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }

                else if( url.contains("top-menu-photo:") ){
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_PHOTO");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }

                else if( url.contains("top-menu-main:") ){
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_MAIN");
                    intent.putExtra("page", "group");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("link:") ){
                    Uri uplinkLinkUrl = Uri.parse(url);
                    // The page to open is the URL carried in the page_id query value, not the link
                    // itself; it goes to an external viewer.
                    String pageId = uplinkLinkUrl.getQueryParameter("page_id");
                    Uri openUrl = Uri.parse(pageId);
                    Intent intent = new Intent(Intent.ACTION_VIEW, openUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    view.getContext().startActivity(intent);
                    webView.reload();
                }
                else if( url.contains("uplink-browser:") ){

                    Uri uplinkBrowserUrl = Uri.parse(url);
                    String type = uplinkBrowserUrl.getQueryParameter("type");
                    String pageId = uplinkBrowserUrl.getQueryParameter("url");
                    String browser_title = uplinkBrowserUrl.getQueryParameter("title");

                    // A type of "inner", in any case, opens InnerWebViewActivity with the url and
                    // title values. Any other type, including a missing one, sends url to an
                    // external viewer and reloads the page.
                    if( "inner".equalsIgnoreCase( type ) ) {
                        //アプリ内ブラウザ
                        Intent intent = new Intent( view.getContext(), InnerWebViewActivity.class );
                        intent.putExtra( "shop_id", shopId );
                        intent.putExtra( "couponland_url", pageId );
                        intent.putExtra( "browser_title", browser_title);
                        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                        view.getContext().startActivity(intent);

                    }
                    else {
                        Uri openUrl = Uri.parse( pageId );
                        Intent intent = new Intent( Intent.ACTION_VIEW, openUrl );
                        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                        view.getContext().startActivity( intent );
                        webView.reload();

                    }
                }
                else if( url.contains("top-menu-guide:") ){
                    Uri guideUri = Uri.parse(url);
                    String packageName = guideUri.getQueryParameter("package");

                    // Launches the installed app named by package; when getLaunchIntentForPackage
                    // returns null, that package's store listing opens instead.
                    Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                    if (launchIntent != null) {
                        startActivity(launchIntent);
                    } else {
                        String openUrl = String.format("http://play.google.com/store/apps/details?id=%1$s",packageName);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        view.getContext().startActivity(intent);
                    }
                }
                else if( url.contains("top-menu-introduce:") ){
                    Intent intent = new Intent(MenuActivity.this, MainActivity.class);
                    intent.putExtra("ACTION","ACTION_INTRODUCE");
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                else {
                    // Links off the app server go to an external viewer. Links on it are never
                    // loaded in the WebView; they only trigger a refresh of the menu JSON cached
                    // in SharedData.
                    if (!url.contains("https://app-server.example")) {
                        Uri openUrl = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, openUrl);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        view.getContext().startActivity(intent);
                    } else {
                        // Apiからの通信が含まれる
                        HttpUtils.get("https://app-server.example"
                                + String.format("/api/topmenu/menu?msid=%1$s&key=%2$s", getString(R.string.shop_main_id), getString(R.string.api_key)), new RequestParams(), new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONArray json) {
                                // メニューのデータ保存
                                SharedData.setMenuJson(MenuActivity.this.getApplicationContext(), json.toString());
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // This overload handles non-JSON error bodies and the one below
                                // handles JSON ones; both show the same generic toast.
                                Log.e("Api call Error!!!!!!!!!", throwable.toString());
                                Log.e("Api call Error!!!!!!!!!", String.valueOf(responseString));
                                Toast.makeText(getApplicationContext(), "予期せぬエラーが発生しました！", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.e("JSON Api call Error!!!", throwable.toString());
                                Toast.makeText(getApplicationContext(), "予期せぬエラーが発生しました！", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                // Returning true for every URL means the WebView never follows a link by itself;
                // pages change only through loadUrl and reload.
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }


            @Override
            public void onPageFinished(WebView view,String url) {
                super.onPageFinished(view,url);
                // The dialog opened in onPageStarted is dismissed only if it is showing, so a
                // finish without a visible dialog does no harm.
                if(loading.isShowing()){
                    loading.dismiss();
                }
                //再表示するときのページ指定をcidを除いたURLにする
                Pattern pattern = Pattern.compile("&cid=[0-9]*");
                Matcher m = pattern.matcher(url);
                // Removes every "&cid=" followed by digits; "...&isInitialAccess=0&cid=42" becomes
                // "...&isInitialAccess=0".
                top_page_url = m.replaceAll("");

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loading.show();
            }

            // ネットワーク未接続のケース アラート表示
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error runs the connectivity check; while the device reports a
                // connection, nothing is shown.
                checkConnected();
            }

        };
        webView = (WebView)findViewById( R.id.webViewTop );
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, http resources may load inside the top page.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        webView.setWebViewClient(localWebViewClient);

        // setWebChromeClientによりdevice側でアラートが表示できる
        webView.setWebChromeClient( new WebChromeClient() );

        // Uses the user agent stored by setUA in onCreate, so the server sees the same value as in
        // the API parameters.
        webView.getSettings().setUserAgentString( SharedData.getUA( this.getApplicationContext() ));
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);
        //  Pluginの有効化
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        //Webキャッシュの設定
        webView.getSettings().setAppCacheEnabled(true);
        // 8*1024*1024 is 8,388,608 bytes. Because LOAD_NO_CACHE is set just below, pages are still
        // fetched from the network.
        webView.getSettings().setAppCacheMaxSize(8*1024*1024);
        webView.getSettings().setAppCachePath("/");
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //画面サイズ調整	引数をtrue にするとWebView が画面に収まるようになる
        webView.getSettings().setUseWideViewPort(true);
        //ズーム読み込み
        webView.getSettings().setLoadWithOverviewMode(true);
        //ズーム操作	画面の拡大・縮小操作をユーザができるようになする
        webView.getSettings().setSupportZoom(true);
        //ズームコントローラー表示       trueにすると端末左下にズームボタンを表示する
        webView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays available, but the built-in zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        // The first load; later loads come from onResume only while the activation flag is empty
        // or "1".
        webView.loadUrl(top_page_url);

        /**
         * App Indexing
         */
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        // リンク自体からの起動
        handleIntent(getIntent());

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A link delivered to the running activity is only stored here. handleDeepLink runs from
        // onStart, so the link is processed the next time the activity starts.
        handleIntent(intent);

        // Repeats the first-start check from onCreate for launches that reuse this activity.
        if(SharedData.isStartUp(this.getApplicationContext())) {
            // 初回起動時の処理
            SharedData.setInitialActivation(this.getApplicationContext(), "1");
            Intent profileIntent = new Intent(this.getApplicationContext(), ProfileActivity.class);
            profileIntent.putExtra("shopId", getString(R.string.shop_main_id));
            profileIntent.putExtra("name", nameTitle);
            profileIntent.putExtra("kana", kanaTitle);
            profileIntent.putExtra("birthday", birthdayTitle);

            profileIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(profileIntent);
        }
    }

    private void handleIntent(Intent intent) {
        if( intent == null ) return;

        String url = intent.getDataString();
        if( url != null ) {
            if( url.length() > 0 ) {
                if( url.toLowerCase().startsWith("http") == true ) {
                    SharedData.setDeepLinkURL( this, url );
                }
            }
        }
    }

    /**
     * Indexingのために、このアクティビティを開始する
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Cleared on every start, so onStop ends indexing only if handleDeepLink found a link
        // during this start.
        AppIndexing_WEB_URL = null;

        this.handleDeepLink();

    }


    /*****************************************************************************
     * App Indexing用のActionの作成
     */
    private Action newViewActionForAppIndex() {
        // With no deep link there is no action, and both onStop and handleDeepLink skip indexing.
        if( this.AppIndexing_WEB_URL == null ) return null;

        Uri webUrl = Uri.parse( this.AppIndexing_WEB_URL );
        Uri appUrl = Uri.parse( "android-app://"+this.getPackageName()+"/"+ this.AppIndexing_WEB_URL.replace("://", "/"));
        return Action.newAction("http://schema.org/ViewAction", getResources().getString(R.string.app_name) ,webUrl, appUrl);
    }



    /**
     * DeepLinkの処理を行う
     *  URL＋UUID＋PKGID＋API_KEY＋Google Indexingの処理を行う
     */
    private void handleDeepLink() {

        // Read-and-clear: the stored URL is emptied before the request, so each link is handled
        // once.
        String url = SharedData.getDeepLinkURL( this );

        if( url != null ) {
            if( url.length() > 0 ) {

                SharedData.setDeepLinkURL(this,"");
                this.AppIndexing_WEB_URL = url;

                //Google App Indexingの処理
                Action action = this.newViewActionForAppIndex();
                if( action != null ) {
                    // The client is connected only when an action exists, and onStop disconnects
                    // it under the same condition.
                    mClient.connect();
                    AppIndex.AppIndexApi.start(mClient, action );
                }

                Map<String,String> mapParams = new HashMap<String,String>();
                mapParams.put("key", getString(R.string.api_key) );
                mapParams.put("uid", SharedData.getUUID( this ) );
                mapParams.put("ua", SharedData.getUA(this) );
                mapParams.put("package_id", getPackageName() );
                mapParams.put("url", url );

                // Each deep link gets a new request queue from MyVolley.
                RequestQueue queue = MyVolley.newRequestQueue(this);

                CustomRequest jsonRequest = new CustomRequest(Request.Method.POST,
                        "https://app-server.example/api/shop/deeplink",
                        mapParams,
                        new Response.Listener<JSONObject>(){ // リクエスト成功
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    String result_code = response.getString("statusCode");
                                    if(result_code.equals("000")) {
                                        String shop_id = response.optString("shop_id");
                                        // optString returns "" for a missing key, so without a
                                        // shop_id no screen opens; JSON and network errors are
                                        // dropped without notice.
                                        if( shop_id != null && shop_id.length() > 0 ) {
                                            Intent intent = new Intent(MenuActivity.this, WebViewActivity.class);
                                            intent.putExtra("shop_id",shop_id);
                                            intent.putExtra("model_type", "chain");
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);
                                        }
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                queue.add(jsonRequest);
            }
        }
    }



    /**
     * Indexingのために、このアクティビティを終了する
     */
    @Override
    public void onStop() {

        // Rebuilds the same action from AppIndexing_WEB_URL, so end matches the start issued in
        // handleDeepLink.
        Action action = newViewActionForAppIndex();
        if( action != null ) {
            AppIndex.AppIndexApi.end(mClient, action);
            mClient.disconnect();
        }
        super.onStop();
    }




    @Override
    public void onResume() {
        super.onResume();

        // Reloads the top-menu data on every resume; the force-update flag read just below comes
        // from the stored result.
        topmenuApi.load();

        TopmenuData topmenuData = new TopmenuData(MenuActivity.this);
        String force_update_flag = topmenuData.getForceUpdate();
        // A missing flag counts as "0", which means no version request.
        force_update_flag = ( force_update_flag == null ) ? "0" : force_update_flag;

        // The version request runs only when no update alert exists and the flag is "1".
        if( alertForceUpdate == null ) {
            if( force_update_flag.equals("1") ) {

                Map<String, String> mapParams = new HashMap<String,String>();
                mapParams.put("key", getString(R.string.api_key) );
                mapParams.put("uid", SharedData.getUUID( this ) );
                mapParams.put("ua", SharedData.getUA(this) );
                mapParams.put("package_id", getPackageName() );

                RequestQueue queue = MyVolley.newRequestQueue(this);

                CustomRequest jsonRequest = new CustomRequest(Request.Method.POST,
                        "https://app-server.example/api/appversion",
                        mapParams,
                        new Response.Listener<JSONObject>(){ // リクエスト成功
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    String result_code = response.getString("statusCode");
                                    if(result_code.equals("000")) {
                                        String latestVersion = response.getString("version");
                                        // Any non-empty version sets force_update; whether the
                                        // alert shows depends on the comparison in
                                        // forceUpdateAlert.
                                        if( latestVersion.length() > 0 ) {
                                            MenuActivity.this.force_update = true;
                                            MenuActivity.this.store_version = response.getString("version");
                                            MenuActivity.this.store_url = response.getString("store_url");
                                            forceUpdateAlert();
                                        }
                                    }

                                } catch (JSONException e) {
                                }
                            }
                        }, new Response.ErrorListener() { // リクエスト失敗
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                queue.add(jsonRequest);

            }

        }

        // Shows the alert right away if an earlier response already filled the fields; the request
        // above calls it again when it answers.
        forceUpdateAlert();

        String uuid = SharedData.getUUID(this.getApplicationContext());
        // Built before the flag check below. After onTrimMemory has set "1", this URL carries
        // isInitialAccess=1, then the flag is set to "0" and the page is loaded.
        top_page_url = String.format("https://app-server.example/sp/top-menu?sid=%1$s&uid=%2$s&isInitialAccess=%3$s",shopId,uuid, SharedData.getInitialActivation(this.getApplicationContext()));

        // A coupon history other than "0" is appended once as cid and then reset. It is only seen
        // if the check below reloads the page.
        if(!SharedData.getCouponIdHistory(this.getApplicationContext()).equals("0")){
            top_page_url += "&cid="+SharedData.getCouponIdHistory(this.getApplicationContext());
            SharedData.setCouponIdHistory(this.getApplicationContext(),"0");
        }

        if( SharedData.getInitialActivation(this.getApplicationContext()).equals("") || SharedData.getInitialActivation(this.getApplicationContext()).equals("1")) {
            SharedData.setInitialActivation(this.getApplicationContext(), "0");
            webView.loadUrl(top_page_url);
        }

        // Runs on every resume, whether or not the page was reloaded, against whichever page is
        // currently loaded.
        execJS("loadBadgeNum();");

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected boolean isConnected(){
        // With no active network, the result is false.
        ConnectivityManager cm = (ConnectivityManager)getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm.getActiveNetworkInfo() != null) {
            return cm.getActiveNetworkInfo().isConnected();
        } else {
            return false;
        }
    }

    // ネットワークに接続されてない場合、アラートで警告する。
    protected void checkConnected() {
        // Nothing happens while connected; otherwise any earlier warning is dismissed and
        // replaced.
        if( this.isConnected() == false ) {
            if( alertNetWork != null ) {
                if( alertNetWork.isShowing() == true ) {
                    alertNetWork.dismiss();
                }
            }
            alertNetWork = new AlertDialog.Builder(this).create();
            alertNetWork.setTitle(getString(R.string.msg_network_check_title));
            alertNetWork.setMessage( getString(R.string.msg_network_check_message) );
            // OK only closes the warning; no retry follows.
            alertNetWork.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertNetWork.setOnKeyListener(new DialogInterface.OnKeyListener(){
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning false leaves keys to the dialog's default handling, so back still
                    // closes it.
                    return false;
                }
            });
            alertNetWork.show();
        }
    }



    /**
     * Finishes the activity rather than stepping back through WebView history; onKeyDown calls it
     * with a null view.
     */
    public void OnClickPageBack(View v){
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; all other keys go to the default handling.
        switch ( keyCode ) {
            case KeyEvent.KEYCODE_BACK:
                OnClickPageBack(null);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    // バージョン番号を取得
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        // Returns "" when the package can't be found.
        String versionName = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }



    /********************************************************************************************
     * 最新バージョンの場合アラートで表示する
     */
    void forceUpdateAlert() {

        // Runs only after a version response has set force_update, and only while no alert exists.
        if( force_update == true && alertForceUpdate == null ) {

            String current_version = getVersionName(this);

            String latest_version = store_version;

            //バージョン番号を取得
            int app_version = Integer.parseInt(current_version.replaceAll("[^0-9]",""));
            // Both strings keep only their digits before parsing; "2.0.1" gives 201 and "2.1.0"
            // gives 210, and 201 < 210 shows the alert.
            int latest_app_version = Integer.parseInt(latest_version.replaceAll("[^0-9]",""));

            if( app_version < latest_app_version ) {

                alertForceUpdate = new AlertDialog.Builder( this ).create();
                alertForceUpdate.setTitle("");
                alertForceUpdate.setMessage("最新バージョンのアプリがあります。");
                alertForceUpdate.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing both before opening the store lets the next onResume request
                        // the version again and show the alert again if the app is still older.
                        alertForceUpdate = null;
                        force_update = false;
                        Uri openUrl = Uri.parse( MenuActivity.this.store_url );
                        Intent intent = new Intent( Intent.ACTION_VIEW, openUrl );
                        intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                        webView.getContext().startActivity( intent );
                    }
                });
                // Not cancelable, so only OK closes the alert.
                alertForceUpdate.setCancelable( false );
                alertForceUpdate.show();

            }
        }
    }

    /********************************************************************************************
     * JavaScriptを実行する
     */
    public void execJS( String execScript ) {

        // KitKat and later use evaluateJavascript with no result callback; older versions run the
        // script as a javascript: URL through loadUrl.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            webView.evaluateJavascript(execScript, null);

        } else {
            webView.loadUrl("javascript:"+execScript,null);
        }
    }

    /**
     * UIが非表示になった時にSessionを破棄する
     * 再度アプリを表示した場合、ヘッダー等最初から表示する必要があるため
     */
    @Override
    public void onTrimMemory(int level) {

        // When the UI is hidden, the hamburger tap flag is reset and activation is set to "1", so
        // the next onResume rebuilds the top URL and reloads it.
        if ( level == TRIM_MEMORY_UI_HIDDEN ) {
            SharedData.setHamburgerTopTap(this.getApplicationContext(),false);
            SharedData.setInitialActivation(this.getApplicationContext(),"1");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {

        // The reader type saved before the scan, not the request code, decides which API receives
        // the content.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode,resultCode,intent);

        if( SharedData.getReaderType(getApplicationContext()) == 1 ) {
            if(result != null) {
                if(result.getContents() == null) {
                    Log.d("MainActivity", "Cancelled scan");
                } else {
                    String authCode = result.getContents();
                    // An empty scan shows a toast and keeps the reader type, so the next result is
                    // still treated as a stamp QR.
                    if(TextUtils.isEmpty(authCode)) {
                        Toast.makeText(this, getString(R.string.msg_auth_code_empty_qrcode), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(null == rq) {
                        // The queue is created on first use and then shared with PointBarcodeApi
                        // calls.
                        rq = Volley.newRequestQueue(this.getApplicationContext());
                    }
                    StampAuthApi api = new StampAuthApi(MenuActivity.this, rq, shopId);
                    // The code is URI-encoded before it is sent. Resetting the reader type to 0
                    // afterwards makes both branches ignore later results until a link sets it
                    // again.
                    api.load(Uri.encode(authCode));
                    SharedData.setReaderType(getApplicationContext(),0);
                }
            }
            else {
                // Results that are not scans reach super only while reader type 1 or 2 is set;
                // with type 0 they are consumed here without action.
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
        else if( SharedData.getReaderType(getApplicationContext()) == 2 ) {
            if(result != null) {
                if(result.getContents() == null) {
                    Log.d("MainActivity", "Cancelled scan");
                } else {
                    String barcode = result.getContents();
                    String barcode_type = result.getFormatName();

                    Log.i("barcode", Uri.decode(barcode));
                    Log.i("barcode_type", Uri.decode(barcode_type));

                    // A missing barcode or format name shows a toast and keeps reader type 2.
                    if( TextUtils.isEmpty( barcode ) || TextUtils.isEmpty( barcode_type )) {
                        Toast.makeText( this, getString(R.string.msg_auth_code_empty_barcode), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    PointBarcodeApi api = new PointBarcodeApi(MenuActivity.this, rq, shopId);
                    // The barcode and format name are sent URI-decoded, then the reader type is
                    // reset.
                    api.load(Uri.decode(barcode), Uri.decode(barcode_type) );
                    SharedData.setReaderType(getApplicationContext(),0);
                }
            }
            else {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    public void barcode_result() {
	    // Reloads the top page so it shows the state after a barcode scan.
	    webView.reload();
    }

     //Plug-in スタンプページ
    public void result(String statusCode, Integer stampTotal, Integer stampIncomp, Boolean compFlag ) {
        // Status "000" saves the stamp totals and flags to SharedData and opens the stamp page;
        // every other status becomes an error toast.
        if("000".equals(statusCode)) {
            SharedData.setStamped(this,true);
            SharedData.setStampTotal(this, stampTotal);
            SharedData.setStampRemain(this,stampIncomp);
            SharedData.setStampCompFlg(this,compFlag);
            SharedData.setStampGet(this,true);
            getStampPage();

        } else {
            String message;
            if("401".equals(statusCode)) {
                message = getString(R.string.msg_auth_code_valid);
            } else if("403".equals(statusCode)) {
                message = getString(R.string.msg_error_stamp_not_double);
            } else if("501".equals(statusCode)) {
                message = getString(R.string.msg_auth_code_end);
            } else if("601".equals(statusCode) ) {
                message = getString(R.string.msg_error_auth_lock);
            } else if("602".equals(statusCode) ) {
                message = getString(R.string.msg_error_auth_24hour_lock);
            } else {
                // Statuses without a dedicated message, including null, get this generic error
                // text.
                message = "認証中にエラーが発生しました。";
            }

            final Toast toast = Toast.makeText(this,message,Toast.LENGTH_LONG );
            // トーストが消えたら再表示できるようにする
            // A text toast has no view to wrap on Android 11 and later: it is shown as it is.
            FrameLayout toastLayout = new FrameLayout(this) {
                {
                    // Instance initializer: when the toast has a view, it is wrapped in this
                    // layout, so onDetachedFromWindow reports when the toast leaves the screen.
                    if (toast.getView() != null) {
                        addView(toast.getView());
                        toast.setView(this);
                    }
                }

                @Override
                public void onDetachedFromWindow() {
                    super.onDetachedFromWindow();
                    MenuActivity.this.isToast = false;
                }
            };
            if(!isToast && message != null) {
                toast.show();
                // isToast becomes true only when the wrapping worked; otherwise it stays false and
                // every error shows a toast.
                this.isToast = toast.getView() == toastLayout;
            }
        }
    }





    public void getStampPage(){
        // Opens the stamp page in MainActivity, as the top-menu-stamp link does.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("ACTION", "ACTION_STAMP");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    //Plug-in スタンプページ

    public void apiFail() {
        // Shows StampNgFragment with a fixed message asking the user to read the QR code again.
        Bundle bundle = new Bundle();
        bundle.putString("message","通信に失敗しました。再度QRコードを読み取ってください");

        DialogFragment stampNgFragment = new StampNgFragment();
        FragmentManager manager = getSupportFragmentManager();
        stampNgFragment.setArguments(bundle);
        stampNgFragment.show(manager,"");
    }

}
