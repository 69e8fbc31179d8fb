/*
 * Awards a shop stamp by Wi-Fi: when the device joins a Wi-Fi network, the SSID and the shop id
 * from the launching intent go to StampAuthApi.loadWifi. result() then either stores the stamp
 * counts in SharedData and leaves, or shows a toast for a known error code. A connectivity
 * receiver drives this; it is registered 2000 ms after onCreate and unregistered in back(), in the
 * code-entry button and in onDestroy, each of which tolerates it already being gone. Leaving the
 * screen goes through back(), which picks a destination from SharedData flags, and onRestart
 * closes the screen when those flags show the stamp is settled.
 */
package com.zenlanex.chain.tac03449;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.RequestQueue;
import com.zenlanex.chain.tac03449.actionbarcompat.ActionBarActivity;
import com.zenlanex.chain.tac03449.api.StampAuthApi;
import com.zenlanex.chain.tac03449.common.SharedData;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import util.Util;
import util.WifiScanReceiver;

/**
 * スタンプ、WIFI取得用Activity
 *
 */
public class StampWifiActivity extends ActionBarActivity {

    private final String TAG = "SampleQrActivity";

    /**
     * Set to this activity in onCreate and used for receiver registration, the Wi-Fi service and
     * toasts.
     */
    private Context context;
    private final StampWifiActivity self = this;

    private WifiManager wifiManager;
    private WifiInfo wifiInfo;

    /**
     * SSIDs already sent in this activity instance, in the quoted form getSSID returns, so each
     * network is sent at most once even when connectivity broadcasts repeat.
     */
    private List<String> ssids = new ArrayList<String>();

    private WifiScanReceiver receiver;

    /**
     * Set once the user switches to code entry, so a broadcast arriving after that point is
     * ignored.
     */
    private boolean stopReceiveFlag = false;

    private String shopId;

    /**
     * True while a wrapped toast is on screen; the wrapper's onDetachedFromWindow clears it so the
     * next error can show.
     */
    private boolean isToast = false;

    private RequestQueue rq = null;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The receiver callbacks read wifiManager; it is set here, before the delayed receiver
        // registration runs.
        super.onResume();

        if (wifiManager == null) {
            wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = self;
        // The shop id is forwarded both to StampAuthApi and to the code-entry screen.
        shopId = getIntent().getStringExtra("shopId");

        setContentView(R.layout.stamp_get_wifi);

        // アクションバーの左のアイコン（アプリアイコン）を押下可能にする。
        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setLogo(R.drawable.arrow_header);
        }

        setTitle(R.string.stamp_qrcode);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button btnClose = (Button)findViewById(R.id.btn_stamp_bluetooth_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back();
            }
        });

        // Guards against building a second receiver while this instance already holds one.
        if (receiver == null) {
            final IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

            receiver = new WifiScanReceiver(new WifiScanReceiver.OnNetworkStateChangedListener() {

                @Override
                public void changedToWifi() {
                    // Stops Wi-Fi handling after the code-entry button has been pressed.
                    if (stopReceiveFlag) return;

                    Log.d("wifi" , "wifiにつながった");

                    // The SSID is read from the current connection rather than from the broadcast,
                    // so it reflects the network joined by the time the callback runs.
                    wifiInfo = wifiManager.getConnectionInfo();
                    String connSsid = wifiInfo.getSSID();

                    if (ssids.contains(connSsid)) {
                        return;
                    }

                    ssids.add(connSsid);


                    StampAuthApi api = new StampAuthApi(StampWifiActivity.this, rq, shopId);

                    // getSSID wraps the name in double quotes. Taking off the quotes at both ends
                    // turns "\"Shop,1\"" into Shop,1, which is then URL-encoded for loadWifi.
                    String ssid = connSsid;

                    try {
                        // The regex strips only one pair of quotes that wraps the whole name; an
                        // unquoted SSID passes through unchanged. If encoding throws, the raw
                        // quoted SSID is sent instead.
                        ssid = URLEncoder.encode(connSsid.replaceAll("^\"(.*)\"$", "$1"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    api.loadWifi(ssid);

                    Log.d("wifi" , "SSID:" + wifiInfo.getSSID());
                    Log.d("wifi" , "BSSID:" + wifiInfo.getBSSID());
                }

                @Override
                public void changedToMobile() {
                    Log.d("wifi" , "電話回線につながった");
                    // Only logs the current Wi-Fi state; the returned value is not used here.
                    isEnableWifi();
                }

                @Override
                public void changedToOffline() {
                    Log.d("wifi" , "オフラインになった");
                    isEnableWifi();
                }
            });

            // Registration waits 2000 ms after onCreate, and is skipped once the screen is gone
            // (onDestroy has unregistered). Unregistering first keeps the receiver from being
            // registered twice, and the exception thrown when it is not yet registered is caught
            // and logged.
            Util.setTimeout(new Runnable() {
                @Override
                public void run() {
                    // Stops the delayed task from registering on an activity that onDestroy has
                    // already torn down.
                    if (isDestroyed()) return;
                    //自分の後は遅らせて登録。
                    try
                    {
                        context.unregisterReceiver(receiver);//changeReciverをunregisterしてしまう
                    }
                    catch(Exception e)
                    {
                        Log.e("debug!!!", "unregisterReceiver2: " + e.toString());
                    }
                    context.registerReceiver(receiver, filter);//changereciverをregisterする
                }
            }, 2000);


        }

        Button btnCodeJump = (Button)findViewById(R.id.btn_stamp_code_jump);
        btnCodeJump.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Releases the receiver before leaving for code entry. The exception raised
                    // when it was never registered, for example if the button is pressed within
                    // the 2000 ms delay, is caught here.
                    context.unregisterReceiver(receiver);
                } catch (Exception e) {
                    Log.e("debug!!!", "unregisterReceiver3: " + e.toString());
                }
                stopReceiveFlag = true;

                Intent intent = new Intent(
                        StampWifiActivity.this.getApplicationContext(),
                        StampCodeAuthActivity.class);

            	intent.putExtra("shopId", shopId);

                // The Wi-Fi screen stays on the back stack; only the receiver and the flag are
                // stopped.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

        });

    }

    /**
     * Shows the retry message in a StampNgFragment dialog; the dialog's arguments carry only the
     * "message" key.
     */
    public void apiFail() {
        // エラーメッセージ
        Bundle args = new Bundle();
        args.putString("message", "通信に失敗しました。再度画面を開き直してください。");

        DialogFragment promptDialog = new StampNgFragment();
        FragmentManager fm = getSupportFragmentManager();

        promptDialog.setArguments(args);
        promptDialog.show(fm, "");
    }

    /**
     * Takes a response code and the stamp counts. Only "000" counts as success, and in that case
     * total, remain and compFlg are stored before back() runs; for any other code the counts are
     * not written.
     */
    public void result(String respCode, Integer total, Integer remain, Boolean compFlg) {

        if ("000".equals(respCode)) {
            // Together with setStampGet, this makes back() and onRestart take their stamp-done
            // branches.
            SharedData.setStamped(this, true);

            SharedData.setStampTotal(this, total);
            SharedData.setStampRemain(this, remain);
            SharedData.setStampCompFlg(this, compFlg);

            SharedData.setStampGet(this, true);

            back();
            return;
        } else {
            // Clears the stored stamp sequence on any failure, including codes that have no
            // message.
            SharedData.setStampSeq(getApplicationContext(), "");

            // 失敗？
            String msg = null;
            // Each known code picks a string resource, so "602" shows the 24-hour lock message. An
            // unlisted code such as "500" leaves msg null, and no toast is shown.
            if ("401".equals(respCode)) {
                // 認証時のWifiとリクエスト元Wifiが異なる
                msg = getString(R.string.msg_auth_wifi_invalid);
            }
            else if ("403".equals(respCode)) {
                // リクエストしたスタンプ場所と異なる
                msg = getString(R.string.msg_error_stamp_not_double);
            }
            else if ("501".equals(respCode)) {
                // 以降は必要なし
                msg = getString(R.string.msg_auth_code_end);
            }
            else if ("601".equals(respCode)) {
                // 一定回数失敗でロック
                msg = getString(R.string.msg_error_auth_lock);
            }
            else if ("602".equals(respCode)) {
                // 24時間ロック中
                msg = getString(R.string.msg_error_auth_24hour_lock);
            }

            // カスタムトーストを作成する。これは文字のみでイメージが無い場合。
            final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);

            // トーストのViewをFrameLayoutで包み、非表示になったことを検知する。
            FrameLayout toastView = new FrameLayout(context) {
                {
                    // Wrapping the toast view in this FrameLayout lets onDetachedFromWindow report
                    // when the toast has gone. A text toast has no view on Android 11 and later
                    // and is shown as it is.
                    if (toast.getView() != null) {
                        addView(toast.getView());
                        toast.setView(this);
                    }
                }

                @Override
                public void onDetachedFromWindow() {
                    super.onDetachedFromWindow();
                    // onDetachedFromWindowで管理フラグをfalseにして次のトーストが表示されるようにする。
                    isToast = false;
                }
            };
            // Skips the toast while one is still showing. isToast becomes true only when the toast
            // really uses the wrapper; if the toast had no view, nothing can clear the flag later,
            // so it stays false and toasts are not held back.
            if (!isToast && msg != null) {
                toast.show();
                // 管理フラグがfalseの時のみ（トーストが非表示のときのみ）トーストを表示
                isToast = toast.getView() == toastView;
            }
        }
    }

    /**
     * Maps the Wi-Fi state to a boolean. Only ENABLING and ENABLED count as enabled; DISABLED,
     * DISABLING, UNKNOWN and any other value give false.
     */
    private boolean isEnableWifi() {
        boolean isEnable = true;

        switch(wifiManager.getWifiState()){
        case WifiManager.WIFI_STATE_DISABLED:
            Log.d("wifi" , "DISABLE");
            isEnable = false;
            break;
        case WifiManager.WIFI_STATE_DISABLING:
            Log.d("wifi" , "DISABLING");
            isEnable = false;
            break;
        case WifiManager.WIFI_STATE_ENABLING:
            Log.d("wifi" , "ENABLING");
            break;
        case WifiManager.WIFI_STATE_ENABLED:
            Log.d("wifi" , "ENABLE");
            break;
        case WifiManager.WIFI_STATE_UNKNOWN:
            Log.d("wifi" , "UNKNOWN");
            isEnable = false;
            break;
        default:
            Log.d("wifi" , "NAZO!!");
            isEnable = false;
            break;
        }

        return isEnable;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            // Sets the private sHasPermanentMenuKey flag to false by reflection, so the action bar
            // acts as if the device had no hardware menu key. If the field cannot be reached, the
            // exception is printed and the menu is still inflated.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // このアクティビティで使用するメニューリソースを作成する。
        getMenuInflater().inflate(R.menu.common_menu, menu);

        Hamburger hamburger = new Hamburger(this, menu);
        // Hamburger reworks the inflated menu, and the menu it returns is passed on to the
        // superclass.
        menu = hamburger.cook();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that it goes through back() and its SharedData routing, not the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters the receiver first, catching the error if it is not registered, then chooses one
     * of three exits.
     */
    private void back() {
        try
        {
            context.unregisterReceiver(receiver);
        }
        catch(Exception e)
        {
            Log.e("debug!!!","unregisterReceiver1: " + e.toString());
        }

        // When a stamp was obtained or deleted, MainActivity is brought up with ACTION_STAMP and
        // this activity is not finished; onRestart finishes it if it is shown again.
        if (SharedData.isStampGet(this) || SharedData.isStampDelete(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("ACTION", "ACTION_STAMP");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        } else if (SharedData.getBackTop(getApplicationContext())) {
            // 戻るフラグ
            SharedData.setBackTop(getApplicationContext(), false);
            // When the back-to-top flag is set, the flag is cleared and this activity just closes.
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            // Otherwise MainActivity is started in a new task with ACTION_STAMP, and this activity
            // finishes.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.putExtra("ACTION", "ACTION_STAMP");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The app icon, made tappable in onCreate, leaves the screen the same way the Back key
        // does.
        case android.R.id.home: // アプリアイコン押下時
            back();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {

        final String HAMBURGER = getString(R.string.hamburger);
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        ArrayList<View> outViews = new ArrayList<View>();
        rootView.findViewsWithText(outViews, HAMBURGER, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        // At least one view must carry the hamburger string as its content description, because
        // the first match is cast to ImageButton and switched to the close icon while the menu is
        // open.
        ImageButton imageButton = (ImageButton) outViews.get(0);
        imageButton.setImageDrawable(getResources().getDrawable(R.drawable.batsu));

        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {

        final String HAMBURGER = getString(R.string.hamburger);
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        ArrayList<View> outViews = new ArrayList<View>();
        rootView.findViewsWithText(outViews, HAMBURGER, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Puts the hamburger icon back on the same view that onMenuOpened found.
        ImageButton imageButton = (ImageButton) outViews.get(0);
        imageButton.setImageDrawable(getResources().getDrawable(R.drawable.hamburger));
        super.onPanelClosed(featureId, menu);
    }

    public void onClose() {

        // The end flag is set before back(), so it is already stored when the exit route is
        // chosen.
        SharedData.setEndFlg(this, true);

        back();
    }

    @Override
    public void onDestroy() {
        // Releases the receiver in case no earlier exit path did; if back() or the code-entry
        // button already removed it, the error is caught and logged.
        super.onDestroy();
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.e("debug!!!", "unregisterReceiver4: " + e.toString());
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // When returning from another screen with the stamp obtained, deleted or a code error
        // flagged, this screen closes. Only the code error flag is reset; the other two stay for
        // MainActivity to read.
        if (SharedData.isStampGet(this) || SharedData.isStampDelete(this) || SharedData.isStampCodeErr(this)) {
            SharedData.setStampCodeErr(this, false);
            finish();
        }
    }

}
