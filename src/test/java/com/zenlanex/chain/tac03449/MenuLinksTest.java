/*
 * Feeds link URLs straight to the WebViewClient of MenuActivity's top WebView, the way the page
 * would, and checks which activity or action each link starts and with what extras. setUp builds
 * MenuActivity and empties the started-activity queue, so tap reads only the Intent caused by its
 * own link. Some links also store values in SharedData, checked right after the tap. A few start
 * nothing: a bluetooth stamp without location permission shows a toast, and a page of the app's
 * own server refetches the hamburger menu.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlanex.chain.tac03449.common.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J3: the top screen's links, handed to MenuActivity's WebViewClient as the page would. */
@RunWith(RobolectricTestRunner.class)
public class MenuLinksTest {

    private Application app;
    private MenuActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedData.setStartUp(app, false);
        activity = Robolectric.buildActivity(MenuActivity.class, new Intent(app, MenuActivity.class)).setup().get();
        webView = (WebView) activity.findViewById(R.id.webViewTop);
        client = shadowOf(webView).getWebViewClient();
        // Empties the queue of everything MenuActivity started during setup.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    /** Hands the link to the page's client and checks the screen started: its class or action, then extra name/value pairs. */
    private Intent tap(String link, Object target, String... extras) {
        // Every link must be consumed by the client (true) rather than loaded in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A Class target is compared with the Intent's component; anything else is taken as an
        // action, such as Intent.ACTION_VIEW.
        if (target instanceof Class) {
            assertEquals(link, ((Class<?>) target).getName(), intent.getComponent().getClassName());
        } else {
            assertEquals(link, target, intent.getAction());
        }
        for (int i = 0; i < extras.length; i += 2) {
            // Each pair is read as a string extra, with the link and the extra name as the failure
            // message.
            assertEquals(link + " " + extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
        }
        return intent;
    }

    @Test
    public void eachLinkOpensItsScreen() throws Exception {
        String[][] actions = {
                {"top-menu-shop:", "ACTION_SHOP_SEARCH"}, {"top-menu-menu:", "ACTION_MENU"},
                {"top-menu-stamp:", "ACTION_STAMP"}, {"top-menu-booking:", "ACTION_BOOKING"},
                {"top-menu-point:", "ACTION_POINT"}, {"top-menu-point-detail:", "ACTION_POINT_DETAIL"},
                {"top-menu-point-tickets:", "ACTION_POINT_TICKETS"}, {"top-menu-event:", "ACTION_CALENDAR"},
                {"top-menu-movie:", "ACTION_MOVIE"}, {"digital-ticket:", "ACTION_DIGITAL_TICKET"},
                {"top-menu-push:", "ACTION_NEWS"}, {"top-menu-info:", "ACTION_INFORMATION"},
                {"top-menu-coupon:", "ACTION_COUPON"}, {"top-menu-photo:", "ACTION_PHOTO"},
                {"top-menu-introduce:", "ACTION_INTRODUCE"}};
        for (String[] link : actions) {
            tap(link[0], MainActivity.class, "ACTION", link[1]);
        }
        // Query parameters become extras: seq stays seq, cid and page_id become ACTION_PAGE_ID,
        // and pk and uplid become ACTION_PUSH_KEY and ACTION_UPL_ID.
        tap("top-menu-main:", MainActivity.class, "ACTION", "ACTION_MAIN", "page", "group");
        tap("ticketlist://?seq=3", MainActivity.class, "ACTION", "ACTION_STAMP_TICKET", "seq", "3");
        tap("memoregist://?seq=4", MainActivity.class, "ACTION", "ACTION_RESERVE_REGIST", "seq", "4");
        tap("memolist://?seq=5", MainActivity.class, "ACTION", "ACTION_RESERVE_LIST", "seq", "5");
        // Only the last seq tapped, 5, is kept.
        assertEquals("5", SharedData.getStampSeq(app));
        tap("coupon-detail://?cid=7", MainActivity.class, "ACTION", "ACTION_COUPON_DETAIL", "ACTION_PAGE_ID", "7");
        assertEquals("7", SharedData.getCouponIdHistory(app));
        tap("push://?pk=pk301&uplid=9", MainActivity.class, "ACTION", "ACTION_PUSH_DETAIL", "ACTION_PUSH_KEY", "pk301", "ACTION_UPL_ID", "9");
        tap("top-menu-event://?page_id=4", MainActivity.class, "ACTION", "ACTION_EVENT_DETAIL", "ACTION_PAGE_ID", "4");
        tap("top-menu-coupon://?page_id=8", MainActivity.class, "ACTION", "ACTION_COUPON_DETAIL", "ACTION_PAGE_ID", "8");
        tap("top-menu-talk:", TalkTimelineActivity.class);
        assertEquals("0", SharedData.getTalkShowTop(app));

        // Scans and stamps.
        tap("barcode:", PointBarcodeActivity.class);
        // The barcode link stores reader type 2, and the QR stamp link stores 1 along with its
        // seq.
        assertEquals(2, SharedData.getReaderType(app));
        tap("uplink-stamp://?type=qrcode&seq=11", StampQRActivity.class);
        assertEquals(1, SharedData.getReaderType(app));
        assertEquals("11", SharedData.getStampSeq(app));
        // The wifi and code stamps carry the shop id 499 as shopId.
        tap("uplink-stamp://?type=wifi&seq=12", StampWifiActivity.class, "shopId", "499");
        tap("uplink-stamp://?type=code&seq=13", StampCodeAuthActivity.class, "shopId", "499");
        // Without coarse location the bluetooth stamp starts nothing and shows a location toast;
        // once it is granted, uuid, major_id and minor_id are passed on.
        assertTrue(client.shouldOverrideUrlLoading(webView, "uplink-stamp://?type=bluetooth&uuid=U1&major_id=1&minor_id=2"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("位置情報"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        tap("uplink-stamp://?type=bluetooth&uuid=U1&major_id=1&minor_id=2", StampBluetoothActivity.class,
                "uuid", "U1", "major_id", "1", "minor_id", "2");

        // Browsers and other apps.
        tap("link://?page_id=https%3A%2F%2Fwww.example.com%2Fa", Intent.ACTION_VIEW);
        tap("uplink-browser://?type=inner&url=https%3A%2F%2Fwww.example.com%2Fb&title=B", InnerWebViewActivity.class,
                "couponland_url", "https://www.example.com/b", "browser_title", "B", "shop_id", "499");
        assertEquals("https://www.example.com/c", tap("uplink-browser://?type=outer&url=https%3A%2F%2Fwww.example.com%2Fc", Intent.ACTION_VIEW).getDataString());
        // The package parameter of top-menu-guide becomes the id of a Play Store details URL.
        assertEquals("http://play.google.com/store/apps/details?id=com.example.other",
                tap("top-menu-guide://?package=com.example.other", Intent.ACTION_VIEW).getDataString());
        assertEquals("https://www.example.com/d", tap("https://www.example.com/d", Intent.ACTION_VIEW).getDataString());

        // A page of the app's own server is not opened: the hamburger menu is fetched again.
        SharedData.setMenuJson(app, "");
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://app-server.example/sp/top-menu?sid=499"));
        TestBackend.until(() -> SharedData.getMenuJson(app).contains("top-menu-shop:"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // top-menu: shows the top screen again.
        tap("top-menu:", MenuActivity.class);
        // top-menu: starts a new MenuActivity, finishes the current one and stores "0" as the
        // initial activation.
        assertTrue(activity.isFinishing());
        assertEquals("0", SharedData.getInitialActivation(app));
    }
}
