package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;


import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.zenlanex.chain.tac03449.common.SharedData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J12 QR stamp from the top page, J16 point barcode. */
@RunWith(RobolectricTestRunner.class)
public class StampTest {

    Context context = RuntimeEnvironment.getApplication();

    MenuActivity menu() {
        SharedData.setStartUp(context, false);
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /** Hands the link to the top page's WebViewClient, as the page would. */
    static void tap(Activity activity, String url) {
        WebView webView = (WebView) activity.findViewById(R.id.webViewTop);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** What the zxing capture screen hands back to the screen that started it. */
    static Intent scanned(String text, BarcodeFormat format) {
        return CaptureManager.resultIntent(new BarcodeResult(new Result(text, null, null, format), null), null);
    }

    /** The next screen of this class started (waiting for the backend's answer), skipping others. */
    static Intent started(Class<?> screen) {
        Intent[] found = new Intent[1];
        TestBackend.until(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void qrStampFromTopPage() throws Exception {
        MenuActivity menu = menu();
        String uid = SharedData.getUUID(context);
        tap(menu, "uplink-stamp://stamp?type=qrcode&seq=1");
        Intent scan = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(StampQRActivity.class.getName(), scan.getComponent().getClassName());
        StampQRActivity qr = Robolectric.buildActivity(StampQRActivity.class, scan).setup().get();
        qr.setResult(Activity.RESULT_OK, scanned("STAMP-QR-499", BarcodeFormat.QR_CODE));
        qr.finish();
        shadowOf(menu).receiveResult(scan, Activity.RESULT_OK, scanned("STAMP-QR-499", BarcodeFormat.QR_CODE));
        Intent stampPage = started(MainActivity.class);
        assertEquals("ACTION_STAMP", stampPage.getStringExtra("ACTION"));
        Robolectric.buildActivity(MainActivity.class, stampPage).setup();
        assertEquals("stamp", started(WebViewActivity.class).getStringExtra("mode"));
        assertEquals(1, TestBackend.state(uid).getJSONObject("stamps").getInt("1"));
        assertEquals(1, SharedData.getStampTotal(context));
        assertEquals(9, SharedData.getStampRemain(context));
    }

    /** Taps the QR stamp link of the card and hands the scanned text back as the capture screen does. */
    static void scanStamp(MenuActivity menu, String seq, String text) {
        tap(menu, "uplink-stamp://stamp?type=qrcode&seq=" + seq);
        Intent scan = shadowOf(menu).getNextStartedActivityForResult().intent;
        ShadowToast.reset();
        shadowOf(menu).receiveResult(scan, Activity.RESULT_OK, scanned(text, BarcodeFormat.QR_CODE));
    }

    static void toast(int message) {
        TestBackend.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrStampErrors() throws Exception {
        MenuActivity menu = menu();
        String uid = SharedData.getUUID(context);
        scanStamp(menu, "1", "STAMP-QR-499");
        started(MainActivity.class);
        scanStamp(menu, "1", "STAMP-QR-499");
        toast(R.string.msg_error_stamp_not_double);
        scanStamp(menu, "2", "STAMP-QR-SUMMER");
        toast(R.string.msg_auth_code_end);
        scanStamp(menu, "1", "STAMP-QR-000");
        toast(R.string.msg_auth_code_valid);
        TestBackend.set("uid=" + uid + "&stamp_fails=4");
        scanStamp(menu, "1", "STAMP-QR-000");
        toast(R.string.msg_error_auth_lock);
        scanStamp(menu, "1", "STAMP-QR-499");
        toast(R.string.msg_error_auth_lock);
        TestBackend.set("uid=" + uid + "&stamp_fails=9&stamp_lock_until=0");
        scanStamp(menu, "1", "STAMP-QR-000");
        toast(R.string.msg_error_auth_24hour_lock);
        assertEquals(1, TestBackend.state(uid).getJSONObject("stamps").getInt("1"));
    }
}
