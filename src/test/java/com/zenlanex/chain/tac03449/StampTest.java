/*
 * Covers every way to get a stamp from MenuActivity's top page, plus the point barcode. A link
 * handed to the top page's WebViewClient starts a scanner for a result, or a code, beacon or Wi-Fi
 * screen. The result is sent to the backend. Success starts MainActivity with ACTION_STAMP, and a
 * refusal shows a toast or a StampNgFragment dialog. started drains the app's started intents
 * until one of the wanted class appears, and open builds that screen from it. offline swaps the
 * default HTTPS socket factory for one that trusts nothing, so requests fail as they would with no
 * network. toast and scanStamp reset ShadowToast, so each check sees only the toast caused by its
 * own step.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.zenlanex.chain.tac03449.common.SharedData;

import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** J12-J16: the stamps by QR code, typed code, beacon and Wi-Fi, and the point barcode, from the top page. */
@RunWith(RobolectricTestRunner.class)
public class StampTest {

    /**
     * The beacon UUID sent in the bluetooth link. range uses it for the Region, and beacon() for
     * the matching beacons.
     */
    static final String BEACON = "E66DCDC6-7032-11E6-8B77-86F30CA893D3";
    static final String NETWORK_FAILED = "通信に失敗しました。再度画面を開き直してください。";

    Application app = RuntimeEnvironment.getApplication();

    MenuActivity menu() {
        // The start-up flag is cleared before the build, so MenuActivity opens past the first
        // start.
        SharedData.setStartUp(app, false);
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    String uid() {
        return SharedData.getUUID(app);
    }

    /**
     * This reads the backend's stamp count for a seq. It throws if the seq has no entry yet.
     */
    int stamps(String seq) throws Exception {
        return TestBackend.state(uid()).getJSONObject("stamps").getInt(seq);
    }

    /** Hands the link to the top page's WebViewClient, as the page would. */
    static void tap(Activity menu, String url) {
        WebView webView = (WebView) menu.findViewById(R.id.webViewTop);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** What the zxing capture screen hands back to the screen that started it. */
    static Intent scanned(String text, BarcodeFormat format) {
        // This builds the same result intent that zxing's capture screen returns. The Result has
        // no raw bytes and no points.
        return CaptureManager.resultIntent(new BarcodeResult(new Result(text, null, null, format), null), null);
    }

    /** The next screen of this class started (waiting for the backend's answer), skipping others. */
    Intent started(Class<?> screen) {
        // A one-slot array lets the lambda keep what it found between polls.
        Intent[] found = new Intent[1];
        TestBackend.until(() -> {
            // Each poll takes every intent started so far and drops those of other classes. It
            // stops as soon as one matches, so later intents stay queued for the next call.
            for (Intent next; found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Intents without a component, such as an ACTION_VIEW, are skipped instead of
                // failing.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The controller of the screen open() opened last. */
    ActivityController<?> shown;

    <T extends Activity> T open(Class<T> screen) {
        // The screen is built with the intent the top page started, so it sees that intent's seq
        // and other extras.
        ActivityController<T> controller = Robolectric.buildActivity(screen, started(screen)).setup();
        shown = controller;
        return controller.get();
    }

    /** Taps the card's QR stamp link and hands the scanned text back as the capture screen does. */
    static void scanStamp(MenuActivity menu, String seq, String text) {
        tap(menu, "uplink-stamp://stamp?type=qrcode&seq=" + seq);
        Intent scan = shadowOf(menu).getNextStartedActivityForResult().intent;
        // Resetting just before the result means toast() waits for this scan's toast, not an
        // earlier one.
        ShadowToast.reset();
        shadowOf(menu).receiveResult(scan, Activity.RESULT_OK, scanned(text, BarcodeFormat.QR_CODE));
    }

    String toast() {
        TestBackend.until(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // The reset makes the next toast() call wait for a toast still to come.
        ShadowToast.reset();
        return text;
    }

    /** The StampNgFragment dialog the screen shows, once it is there. */
    static Dialog ng(FragmentActivity screen) {
        StampNgFragment[] found = new StampNgFragment[1];
        TestBackend.until(() -> {
            // Every fragment is checked and the last StampNgFragment found wins.
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof StampNgFragment) {
                    found[0] = (StampNgFragment) fragment;
                }
            }
            return found[0] != null;
        });
        return found[0].getDialog();
    }

    /** The message of the screen's StampNgFragment; the dialog is then cancelled, as by the back key. */
    static String ngMessage(FragmentActivity screen) {
        Dialog dialog = ng(screen);
        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        dialog.cancel();
        // Idling the main looper lets the cancel take effect before the next step runs.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** Runs the step, until its failure is shown, with every HTTPS connection failing, as with the network down. */
    static void offline(Runnable step) throws Exception {
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // An empty KeyStore yields trust managers that accept no certificate, so every TLS
        // handshake made through the default factory fails.
        KeyStore none = KeyStore.getInstance(KeyStore.getDefaultType());
        none.load(null, null);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(none);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        try {
            // The step must wait for the failure to show on its own, because the factory is
            // restored in finally once the step returns or throws.
            step.run();
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
        }
    }

    // J12

    @Test
    public void qrStampFromTopPage() throws Exception {
        MenuActivity menu = menu();
        tap(menu, "uplink-stamp://stamp?type=qrcode&seq=1");
        Intent scan = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(StampQRActivity.class.getName(), scan.getComponent().getClassName());
        // The scan screen is built to prove it starts. The result is then set and delivered by
        // hand, as the activity result would be.
        StampQRActivity qr = Robolectric.buildActivity(StampQRActivity.class, scan).setup().get();
        Intent read = scanned("STAMP-QR-499", BarcodeFormat.QR_CODE);
        qr.setResult(Activity.RESULT_OK, read);
        qr.finish();
        shadowOf(menu).receiveResult(scan, Activity.RESULT_OK, read);
        Intent stampPage = started(MainActivity.class);
        assertEquals("ACTION_STAMP", stampPage.getStringExtra("ACTION"));
        Robolectric.buildActivity(MainActivity.class, stampPage).setup();
        assertEquals("stamp", started(WebViewActivity.class).getStringExtra("mode"));
        assertEquals(1, stamps("1"));
        // After one stamp the total is 1 and the remainder 9. After three stamps in
        // codeStampGrantsAndTakesBack the remainder is 7.
        assertEquals(1, SharedData.getStampTotal(app));
        assertEquals(9, SharedData.getStampRemain(app));
    }

    @Test
    public void qrStampErrors() throws Exception {
        MenuActivity menu = menu();
        scanStamp(menu, "1", "STAMP-QR-499");
        // The MainActivity intent from the first, granted scan is taken here, so the refusals that
        // follow can't leave one behind.
        started(MainActivity.class);
        scanStamp(menu, "1", "STAMP-QR-499");
        assertEquals(app.getString(R.string.msg_error_stamp_not_double), toast());
        scanStamp(menu, "2", "STAMP-QR-SUMMER");
        assertEquals(app.getString(R.string.msg_auth_code_end), toast());
        scanStamp(menu, "1", "STAMP-QR-000");
        assertEquals(app.getString(R.string.msg_auth_code_valid), toast());
        // Four failures are seeded, so this failed scan gets the lock message. Nine failures with
        // stamp_lock_until 0 get the 24-hour message instead.
        TestBackend.set("uid=" + uid() + "&stamp_fails=4");
        scanStamp(menu, "1", "STAMP-QR-000");
        assertEquals(app.getString(R.string.msg_error_auth_lock), toast());
        TestBackend.set("uid=" + uid() + "&stamp_fails=9&stamp_lock_until=0");
        scanStamp(menu, "1", "STAMP-QR-000");
        assertEquals(app.getString(R.string.msg_error_auth_24hour_lock), toast());
        // None of the refused scans added a stamp.
        assertEquals(1, stamps("1"));

        offline(() -> {
            scanStamp(menu, "1", "STAMP-QR-499");
            ng(menu);
        });
        // The dialog stays after the network is back, and its message is the QR screen's own
        // network-failure text.
        Dialog failed = ng(menu);
        assertEquals("通信に失敗しました。再度QRコードを読み取ってください", ((TextView) failed.findViewById(R.id.message)).getText().toString());
        failed.findViewById(R.id.close_button).performClick();
        assertTrue(!failed.isShowing());
    }

    // J13

    StampCodeAuthActivity codeScreen(MenuActivity menu, String seq) {
        tap(menu, "uplink-stamp://stamp?type=code&seq=" + seq);
        return open(StampCodeAuthActivity.class);
    }

    static void send(StampCodeAuthActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.codeEditText)).append(code);
        screen.findViewById(R.id.btn_auth_stamp_code).performClick();
        ((EditText) screen.findViewById(R.id.codeEditText)).setText("");
    }

    @Test
    public void codeStampGrantsAndTakesBack() throws Exception {
        MenuActivity menu = menu();
        send(codeScreen(menu, "1"), "31234");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Code 31234 asks to grant three stamps, and in this dialog the negative button is the one
        // that goes ahead.
        assertEquals("スタンプを3枚付与します。よろしいですか？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("ACTION_STAMP", started(MainActivity.class).getStringExtra("ACTION"));
        assertEquals(3, stamps("1"));
        assertEquals(7, SharedData.getStampRemain(app));

        StampCodeAuthActivity delete = codeScreen(menu, "1");
        // The minus button turns the screen to take-back, so code 1234 removes one stamp, taking
        // the count from 3 to 2.
        delete.findViewById(R.id.minusButton).performClick();
        send(delete, "1234");
        assertEquals("スタンプを1個取り消しました。", toast());
        started(MainActivity.class);
        assertEquals(2, stamps("1"));
    }

    @Test
    public void codeStampErrors() throws Exception {
        MenuActivity menu = menu();
        tap(menu, "uplink-stamp://stamp?type=qrcode&seq=1");
        StampQRActivity qr = Robolectric.buildActivity(StampQRActivity.class, shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
        // The QR screen's jump button starts the code screen, and open picks up its intent.
        qr.findViewById(R.id.btn_stamp_code_jump).performClick();
        StampCodeAuthActivity code = open(StampCodeAuthActivity.class);
        // Codes are checked in order: empty gives a toast, while "123", "-123" and "9999" are
        // invalid. "-1234" gets the zero message.
        send(code, "");
        assertEquals(app.getString(R.string.msg_auth_code_empty), toast());
        send(code, "123");
        assertEquals(app.getString(R.string.msg_auth_code_valid), ngMessage(code));
        send(code, "-123");
        assertEquals(app.getString(R.string.msg_auth_code_valid), ngMessage(code));
        send(code, "-1234");
        assertEquals(app.getString(R.string.msg_error_auth_zero), ngMessage(code));
        send(code, "9999");
        assertEquals(app.getString(R.string.msg_auth_code_valid), ngMessage(code));
        offline(() -> {
            send(code, "1234");
            ng(code);
        });
        Dialog failed = ng(code);
        assertEquals(NETWORK_FAILED, ((TextView) failed.findViewById(R.id.message)).getText().toString());
        failed.findViewById(R.id.close_button).performClick();
        // Closing the network-failure dialog also finishes the code screen.
        assertTrue(code.isFinishing());

        StampCodeAuthActivity ended = codeScreen(menu, "2");
        send(ended, "7777");
        assertEquals(app.getString(R.string.msg_auth_code_end), ngMessage(ended));
        // Code 4990 grants once. Sending it again the same day is refused with a toast and sets
        // SharedData's stamp-code error flag.
        send(codeScreen(menu, "1"), "4990");
        started(MainActivity.class);
        send(codeScreen(menu, "1"), "4990");
        assertEquals(app.getString(R.string.msg_error_stamp_not_double), toast());
        assertTrue(SharedData.isStampCodeErr(app));
        TestBackend.set("uid=" + uid() + "&stamp_fails=4");
        StampCodeAuthActivity locked = codeScreen(menu, "1");
        send(locked, "9999");
        assertEquals(app.getString(R.string.msg_error_auth_lock), ngMessage(locked));
        assertEquals(1, stamps("1"));
    }

    // J14

    /** The beacon stamp screen from the top page, on a device with Bluetooth LE on and location allowed. */
    StampBluetoothActivity beaconScreen(MenuActivity menu) {
        // The beacon screen runs only with location granted, Bluetooth LE present and the adapter
        // on, so all three are set up before the link.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The link gives the UUID, major 1 and minor 499, which beacon() mirrors with id2 "1" and
        // id3 as the minor.
        tap(menu, "uplink-stamp://stamp?type=bluetooth&seq=1&uuid=" + BEACON + "&major_id=1&minor_id=499");
        return open(StampBluetoothActivity.class);
    }

    /** Hands the beacons in range to the screen's range notifiers, as the beacon service does. */
    void range(Beacon... beacons) {
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        // A copy is iterated, so the loop still works if a notifier adds or removes notifiers
        // while handling the call.
        for (RangeNotifier notifier : new ArrayList<RangeNotifier>(manager.getRangingNotifiers())) {
            notifier.didRangeBeaconsInRegion(Arrays.asList(beacons), new Region(BEACON, null, null, null));
        }
    }

    static Beacon beacon(String uuid, String minor) {
        return new Beacon.Builder().setId1(uuid).setId2("1").setId3(minor).build();
    }

    @Test
    public void beaconStamp() throws Exception {
        StampBluetoothActivity screen = beaconScreen(menu());
        // The screen turned off and on: the scan stopped on pause starts again.
        shown.pause().stop().restart().start().resume();
        assertTrue(BeaconManager.getInstanceForApplication(app).isBound(screen));
        range(beacon(BEACON, "499"));
        assertEquals("ACTION_STAMP", started(MainActivity.class).getStringExtra("ACTION"));
        assertTrue(screen.isFinishing());
        assertEquals(1, stamps("1"));
    }

    @Test
    public void beaconStampWarningsAndErrors() throws Exception {
        MenuActivity menu = menu();
        StampBluetoothActivity screen = beaconScreen(menu);
        // Two beacons of the same UUID with different minors get the staff warning instead of a
        // stamp.
        range(beacon(BEACON, "499"), beacon(BEACON, "500"));
        assertEquals("スタンプの取得ができません。お近くのスタッフにお伝えください。", toast());
        // A beacon with another UUID and the right minor is passed over. The next toast read is
        // the invalid one after minor 500.
        range(beacon("0000AAAA-7032-11E6-8B77-86F30CA893D3", "499"));
        range(beacon(BEACON, "500"));
        assertEquals(app.getString(R.string.msg_auth_code_valid), toast());
        assertTrue(!screen.isFinishing());

        beaconScreen(menu);
        // Opening a second beacon screen leaves exactly one ranging notifier registered.
        assertEquals(1, BeaconManager.getInstanceForApplication(app).getRangingNotifiers().size());
        range(beacon(BEACON, "499"));
        started(MainActivity.class);
        beaconScreen(menu);
        range(beacon(BEACON, "499"));
        assertEquals(app.getString(R.string.msg_error_stamp_not_double), toast());
        assertEquals(1, stamps("1"));
    }

    // J15

    StampWifiActivity wifiScreen(MenuActivity menu) {
        tap(menu, "uplink-stamp://stamp?type=wifi&seq=1");
        StampWifiActivity screen = open(StampWifiActivity.class);
        // The screen starts listening to the network only after two seconds, so the clock is moved
        // past that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return screen;
    }

    /** The device joins the Wi-Fi network: Robolectric's managers report it and the change is broadcast. */
    void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        // Both the Wi-Fi connection info and the active network are set before the broadcast, so
        // the screen sees a connected Wi-Fi network when it reacts.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowToast.reset();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void wifiStamp() throws Exception {
        wifiScreen(menu());
        join("UPLINK_HONTEN");
        assertEquals("ACTION_STAMP", started(MainActivity.class).getStringExtra("ACTION"));
        assertEquals(1, stamps("1"));
        assertEquals(1, SharedData.getStampTotal(app));
    }

    @Test
    public void wifiStampOtherNetwork() throws Exception {
        wifiScreen(menu());
        join("CAFE_FREE");
        assertEquals(app.getString(R.string.msg_auth_wifi_invalid), toast());
        // A wrong network leaves the stored stamp seq empty, and joining the right one afterwards
        // still grants the stamp.
        assertEquals("", SharedData.getStampSeq(app));
        join("UPLINK_HONTEN");
        started(MainActivity.class);
        assertEquals(1, stamps("1"));
    }

    @Test
    public void wifiScreenLeftAtOnce() throws Exception {
        tap(menu(), "uplink-stamp://stamp?type=wifi&seq=1");
        open(StampWifiActivity.class);
        // Rotated, then closed, within the two seconds before the screen listens to the network.
        shown.recreate();
        shown.get().findViewById(R.id.btn_stamp_bluetooth_close).performClick();
        shown.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(!shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    // J16

    @Test
    public void pointBarcode() throws Exception {
        MenuActivity menu = menu();
        WebView top = (WebView) menu.findViewById(R.id.webViewTop);
        tap(menu, "barcode://point");
        Intent scan = shadowOf(menu).getNextStartedActivityForResult().intent;
        assertEquals(PointBarcodeActivity.class.getName(), scan.getComponent().getClassName());
        Robolectric.buildActivity(PointBarcodeActivity.class, scan).setup();
        // The reload count before the scan is the baseline, since the top page may already have
        // reloaded.
        int reloads = shadowOf(top).getReloadInvocations();
        shadowOf(menu).receiveResult(scan, Activity.RESULT_OK, scanned("4901234567894", BarcodeFormat.EAN_13));
        TestBackend.until(() -> shadowOf(top).getReloadInvocations() > reloads);
        JSONObject recorded = TestBackend.state(uid()).getJSONArray("barcodes").getJSONObject(0);
        assertEquals("4901234567894", recorded.getString("barcode"));
        assertEquals("EAN_13", recorded.getString("barcode_type"));

        tap(menu, "barcode://point");
        scan = shadowOf(menu).getNextStartedActivityForResult().intent;
        int shownReloads = shadowOf(top).getReloadInvocations();
        ShadowToast.reset();
        // A QR-format result is refused with the shown toast, and the page isn't reloaded.
        shadowOf(menu).receiveResult(scan, Activity.RESULT_OK, scanned("ABC123", BarcodeFormat.QR_CODE));
        assertEquals("スタンプコードエラー: 401", toast());
        assertEquals(shownReloads, shadowOf(top).getReloadInvocations());

        tap(menu, "barcode://point");
        scan = shadowOf(menu).getNextStartedActivityForResult().intent;
        // An empty scanned barcode gets its own message.
        shadowOf(menu).receiveResult(scan, Activity.RESULT_OK, scanned("", BarcodeFormat.EAN_13));
        assertEquals(app.getString(R.string.msg_auth_code_empty_barcode), toast());
    }
}
