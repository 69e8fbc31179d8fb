/*
 * Hosts one WebView that shows shop, stamp, point, push and other pages chosen by the launching
 * intent, and runs the scanning of stamp QR codes and point barcodes. loadPage puts shop_id and
 * stamp_seq into shopId and stampSeq, which later calls reuse (stamp pages, scan results,
 * setMarker); it runs on create and again for each new intent. scan saves a reader type in
 * SharedData, and onActivityResult reads it back to choose StampAuthApi or PointBarcodeApi, which
 * report back through result, barcode_result or apiFail. Back and the up arrow step through the
 * WebView history before closing.
 */
package com.zenlanex.chain.tac03449;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.api.PointBarcodeApi;
import com.zenlanex.chain.tac03449.api.PushDetailApi;
import com.zenlanex.chain.tac03449.api.ShopApiV1;
import com.zenlanex.chain.tac03449.api.StampAuthApi;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.db.DataProvider;
import com.zenlanex.chain.tac03449.util.Const_chain;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * The chain's web screen for one shop (extra shop_id; the main shop when started without it, as
 * from a launcher shortcut). The extra mode picks the page; without a mode it is the shop's page.
 * Links in the pages are handled by MyWebViewClient. A hamburger entry chosen here closes this
 * screen with result code 2, which closes the caller as well.
 */
public class WebViewActivity extends FragmentActivity {

    /**
     * Stamp-card and point pages are on the host of Hamburger.getBackTopFlg's stamp and point URLs;
     * the stamp pages take uid, sid and seq in the order of its stamp URLs.
     */
    private static final String MENU_APP = "https://menu-app.example";
    private static final String WEB_URL_STAMP = MENU_APP + "/sp/stamp?uid=%1$s&sid=%2$s&seq=%3$s";
    private static final String WEB_URL_STAMP_COMPLETE = MENU_APP + "/sp/stamp/complete?uid=%1$s&sid=%2$s&seq=%3$s";
    private static final String WEB_URL_STAMP_MEMO_REGIST = MENU_APP + "/sp/stamp/memo-regist?uid=%1$s&sid=%2$s&seq=%3$s";
    private static final String WEB_URL_STAMP_PAST = MENU_APP + "/sp/stamp/past?uid=%1$s&sid=%2$s&seq=%3$s";
    /**
     * The third argument goes into the path: mode point_detail formats %3$s as "detail", followed
     * by uid and sid as query values.
     */
    private static final String WEB_URL_POINT = MENU_APP + "/sp/point/%3$s?uid=%1$s&sid=%2$s";
    /** Other pages named by a mode take the same uid and sid. */
    private static final String WEB_URL_PAGE = Const_chain.DOMAIN_NAME + "/sp/%3$s?uid=%1$s&sid=%2$s";

    private WebView webView = null;
    /**
     * Created on first use in setMarker.
     */
    private MapActivity mapView = null;
    /**
     * Passed to ShopApiV1 with whatever value it has at that moment; setMarker assigns it.
     */
    private Marker marker = null;
    /**
     * One Volley queue for the whole screen, shared by every API helper started here.
     */
    RequestQueue rq = null;
    /**
     * Set by loadPage and read by later methods, so the values from the current intent apply until
     * the next onNewIntent.
     */
    String shopId = null;
    String stampSeq = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.drawable.arrow_header);
        }

        setContentView(R.layout.webview);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new MyWebViewClient(this));
        // Scripts and DOM storage are enabled for the pages; execJS also runs script in them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUserAgentString(SharedData.getUA(this));
        // With a wide viewport, built-in zoom and no on-screen zoom buttons, pages can be zoomed
        // by pinching only.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        // Must exist before loadPage, which can hand it to PushDetailApi or ShopApiV1.
        rq = Volley.newRequestQueue(this);
        loadPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // SINGLE_TOP and REORDER_TO_FRONT starts reuse this screen for the new page.
        setIntent(intent);
        loadPage();
    }

    /**
     * Loads the page of the intent's mode. A push key (push-detail mode, or PushDialogActivity)
     * shows the push's link through PushDetailApi.
     */
    private void loadPage() {
        Intent intent = getIntent();
        shopId = intent.getStringExtra("shop_id");
        // A missing or empty shop_id falls back to the main shop resource.
        if (TextUtils.isEmpty(shopId)) {
            shopId = getString(R.string.shop_main_id);
        }
        stampSeq = intent.getStringExtra("stamp_seq");
        // Only a missing stamp_seq falls back to the stored value. An empty string from the intent
        // is kept, unlike shop_id.
        if (stampSeq == null) {
            stampSeq = SharedData.getStampSeq(this);
        }
        String mode = intent.getStringExtra("mode");
        String pushKey = intent.getStringExtra("push_key");
        String uid = SharedData.getUUID(this);

        // Checked first, so any intent that carries push_key opens the push detail whatever its
        // mode.
        if ("push-detail".equals(mode) || pushKey != null) {
            new PushDetailApi(this, rq, webView).load(pushKey, intent.getStringExtra("upl_id"));
        } else if ("stamp".equals(mode)) {
            getStampPage();
        } else if ("stamp-ticket".equals(mode)) {
            getTicketPage();
        } else if ("reserve-regist".equals(mode)) {
            webView.loadUrl(String.format(WEB_URL_STAMP_MEMO_REGIST, uid, shopId, stampSeq));
        } else if ("reserve-list".equals(mode)) {
            webView.loadUrl(String.format(WEB_URL_STAMP_PAST, uid, shopId, stampSeq));
        } else if ("point".equals(mode)) {
            webView.loadUrl(String.format(WEB_URL_POINT, uid, shopId, "point"));
        } else if ("point_detail".equals(mode)) {
            webView.loadUrl(String.format(WEB_URL_POINT, uid, shopId, "detail"));
        } else if ("point_tickets".equals(mode)) {
            webView.loadUrl(String.format(WEB_URL_POINT, uid, shopId, "tickets"));
        } else if ("PUSH".equals(mode)) {
            webView.loadUrl(String.format(Const_chain.WEB_URL_TOP_PUSH, shopId, uid));
        } else if ("coupon".equals(mode)) {
            webView.loadUrl(String.format(Const_chain.WEB_URL_COUPON_2, shopId));
        } else if ("booking".equals(mode) || "introduce".equals(mode) || "digital-ticket".equals(mode)) {
            // The mode itself becomes the path segment, e.g. booking formats %3$s as "booking".
            webView.loadUrl(String.format(WEB_URL_PAGE, uid, shopId, mode));
        } else if ("TOP".equals(mode)) {
            // The chain's top page; page "group" shows the whole group.
            String page = intent.getStringExtra("page");
            // The page extra is appended only when present, e.g. page group adds &page=group.
            webView.loadUrl(String.format(Const_chain.WEB_URL_MAIN, shopId) + (page == null ? "" : "&page=" + page));
        } else {
            // The shop's page; its detail is kept in t_shop for the shop's map marker.
            webView.loadUrl(String.format(Const_chain.WEB_URL_MAIN, shopId));
            new ShopApiV1(this, rq, marker, shopId).load();
        }
    }

    /**
     * Shows the stamp card.
     */
    public void getStampPage() {
        webView.loadUrl(String.format(WEB_URL_STAMP, SharedData.getUUID(this), shopId, stampSeq));
    }

    /**
     * Shows the tickets of the completed stamp cards.
     */
    public void getTicketPage() {
        webView.loadUrl(String.format(WEB_URL_STAMP_COMPLETE, SharedData.getUUID(this), shopId, stampSeq));
    }

    /**
     * Scans a stamp QR code (readerType 1) or a point-card barcode (readerType 2); the result
     * comes back to onActivityResult.
     */
    void scan(int readerType, Class<?> captureActivity) {
        // Keeping the type in SharedData lets it survive if this activity is recreated while the
        // scanner is in front.
        SharedData.setReaderType(this, readerType);
        // StampQRActivity closes back to this screen instead of opening the stamp screen again.
        SharedData.setBackTop(getApplicationContext(), true);
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(captureActivity);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from IntentIntegrator;
        // those go to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        int readerType = SharedData.getReaderType(getApplicationContext());
        String code = result.getContents();
        // A cancelled scan returns before the reset below, so the stored reader type stays set.
        if (code == null) {
            // 読み取りキャンセル
            return;
        }
        // The type is cleared before branching, so a later result without a new scan matches no
        // branch.
        SharedData.setReaderType(getApplicationContext(), 0);
        if (readerType == 1) {
            if (TextUtils.isEmpty(code)) {
                Toast.makeText(this, getString(R.string.msg_auth_code_empty_qrcode), Toast.LENGTH_SHORT).show();
                return;
            }
            // The code is URI-encoded before it is sent; the barcode format is encoded the same
            // way below.
            new StampAuthApi(this, rq, shopId).load(Uri.encode(code));
        } else if (readerType == 2) {
            String format = result.getFormatName();
            if (TextUtils.isEmpty(code) || TextUtils.isEmpty(format)) {
                Toast.makeText(this, getString(R.string.msg_auth_code_empty_barcode), Toast.LENGTH_SHORT).show();
                return;
            }
            new PointBarcodeApi(this, rq, shopId).load(Uri.encode(code), Uri.encode(format));
        }
    }

    /**
     * スタンプ認証結果（StampAuthApi）
     */
    public void result(String statusCode, Integer stampTotal, Integer stampRemain, Boolean compFlg) {
        // "000" saves the new stamp counts and reloads the card. Each known error code shows its
        // own message resource, and any other code shows a generic message.
        if ("000".equals(statusCode)) {
            SharedData.setStamped(this, true);
            SharedData.setStampTotal(this, stampTotal);
            SharedData.setStampRemain(this, stampRemain);
            SharedData.setStampCompFlg(this, compFlg);
            getStampPage();
        } else {
            String message;
            if ("401".equals(statusCode)) {
                message = getString(R.string.msg_auth_code_valid);
            } else if ("403".equals(statusCode)) {
                message = getString(R.string.msg_error_stamp_not_double);
            } else if ("501".equals(statusCode)) {
                message = getString(R.string.msg_auth_code_end);
            } else if ("601".equals(statusCode)) {
                message = getString(R.string.msg_error_auth_lock);
            } else if ("602".equals(statusCode)) {
                message = getString(R.string.msg_error_auth_24hour_lock);
            } else {
                message = "認証中にエラーが発生しました。";
            }
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ポイントバーコード送信結果（PointBarcodeApi）
     */
    public void barcode_result() {
        // reload requests the current page again, so it shows the state after the barcode was
        // sent.
        webView.reload();
    }

    /**
     * 通信失敗（StampAuthApi, PointBarcodeApi）
     */
    public void apiFail() {
        Bundle bundle = new Bundle();
        bundle.putString("message", "通信に失敗しました。再度QRコードを読み取ってください");

        DialogFragment stampNgFragment = new StampNgFragment();
        stampNgFragment.setArguments(bundle);
        stampNgFragment.show(getSupportFragmentManager(), "");
    }

    /**
     * JavaScriptを実行する
     */
    public void execJS(String js) {
        // Runs on the page currently loaded; the null callback discards the script's result.
        webView.evaluateJavascript(js, null);
    }

    /**
     * Puts the shop's marker, from the row ShopApiV1 stored in t_shop, on this screen's map.
     */
    public void setMarker() {
        // Only the first row matching shopId is used. Latitude and longitude are stored as text
        // and parsed here, and a value that is not a number throws NumberFormatException. The
        // cursor is closed whether or not a row was found.
        Cursor cursor = getContentResolver().query(DataProvider.URI_M_SHOP, null,
                DataProvider.TABLE_COLUMN_M_SHOP_ID + " = ?", new String[]{shopId}, null);
        if (cursor.moveToFirst()) {
            LatLng latLng = new LatLng(
                    Double.parseDouble(cursor.getString(cursor.getColumnIndex(DataProvider.TABLE_COLUMN_M_SHOP_LAT))),
                    Double.parseDouble(cursor.getString(cursor.getColumnIndex(DataProvider.TABLE_COLUMN_M_SHOP_LNG))));
            if (mapView == null) {
                mapView = new MapActivity();
            }
            marker = mapView.map.addMarker(new MarkerOptions().position(latLng)
                    .title(cursor.getString(cursor.getColumnIndex(DataProvider.TABLE_COLUMN_M_SHOP_NAME))));
        }
        cursor.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu, menu);
        // The menu returned by cook is what gets passed to the superclass.
        return super.onCreateOptionsMenu(new Hamburger(this, menu).cook());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            back();
        } else if (item.getItemId() != R.id.menu_ok && item.getItemId() != R.id.menu_invisible) {
            // The hamburger entry has opened its screen; the caller closes too.
            setResult(2);
            finish();
        }
        // The superclass still receives the item after finish has been called.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default finish does not run and back decides
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // The WebView's history is used first; the screen closes only from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
