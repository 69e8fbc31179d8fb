/*
 * Checks which page WebViewActivity loads for each way it is opened: a MainActivity action that
 * forwards to it, a launcher shortcut's intent, and a shop page intent. It also checks the shop
 * page's database update and map marker, and the in-app browser opened from the top screen. Each
 * case builds the target activity from the intent its caller started and reads the last URL its
 * WebView loaded. URL building is thus checked without any page actually loading.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.model.Marker;
import com.zenlanex.chain.tac03449.adapter.CommonAdapter;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.db.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** J17 WebViewActivity's modes, J20 shop detail, J21 the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * Instance fields are initialised for each test; uid is this device's id, used to build the
     * expected addresses.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final String uid = SharedData.getUUID(app);

    /** The URL the screen started by the intent loads. */
    static String loaded(Intent intent) {
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Each MainActivity action that opens WebViewActivity loads its mode's page for the main shop. */
    @Test
    public void eachModeLoadsItsPage() {
        String stamp = "https://menu-app.example/sp/stamp";
        String point = "https://menu-app.example/sp/point/";
        String web = "https://app-host.example/sp/";
        // Each row pairs an action with its expected page. seq=2 is passed for every action, but
        // only the ticket and reserve stamp pages carry it; the plain stamp page keeps an empty
        // seq. Query order differs by page, for example sid before uid on the news page.
        String[][] cases = {
                {"ACTION_STAMP", stamp + "?uid=" + uid + "&sid=499&seq="},
                {"ACTION_STAMP_TICKET", stamp + "/complete?uid=" + uid + "&sid=499&seq=2"},
                {"ACTION_RESERVE_REGIST", stamp + "/memo-regist?uid=" + uid + "&sid=499&seq=2"},
                {"ACTION_RESERVE_LIST", stamp + "/past?uid=" + uid + "&sid=499&seq=2"},
                {"ACTION_POINT", point + "point?uid=" + uid + "&sid=499"},
                {"ACTION_POINT_DETAIL", point + "detail?uid=" + uid + "&sid=499"},
                {"ACTION_POINT_TICKETS", point + "tickets?uid=" + uid + "&sid=499"},
                {"ACTION_NEWS", web + "push-list?sid=499&uid=" + uid},
                {"ACTION_MAIN", web + "top?sid=499&page=group"},
                {"ACTION_COUPON", web + "coupon?sid=499"},
                {"ACTION_BOOKING", web + "booking?uid=" + uid + "&sid=499"},
                {"ACTION_INTRODUCE", web + "introduce?uid=" + uid + "&sid=499"},
                {"ACTION_DIGITAL_TICKET", web + "digital-ticket?uid=" + uid + "&sid=499"},
        };
        for (String[] c : cases) {
            Intent intent = new Intent(app, MainActivity.class).putExtra("ACTION", c[0]).putExtra("seq", "2");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            // MainActivity only forwards: the intent it started is built into a fresh
            // WebViewActivity to learn the URL.
            Intent started = shadowOf(main).getNextStartedActivity();
            // The action is the assertion message, so a failure names its case.
            assertEquals(c[0], WebViewActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(c[0], c[1], loaded(started));
        }
    }

    /** A launcher shortcut (CommonAdapter.createShortCut's intent, no extras) opens the main shop's page. */
    @Test
    public void launcherShortcutOpensTheMainShop() {
        // The first argument is null; only the shop id and label are given. The shortcut goes out
        // as a broadcast, read back as the first one recorded.
        new CommonAdapter(app).createShortCut(null, "499", "本店");
        Intent install = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("本店", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The wrapped intent carries no extras and still loads the shop's top page.
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("https://app-host.example/sp/top?sid=499", loaded(shortcut));
    }

    /**
     * J20: a shop's page (as ShopListFragment and WebFragment open it) replaces the shop's row in
     * t_shop with its detail from /api/shop/detail and puts the shop's marker.
     */
    @Test
    public void shopPageStoresTheShopAndItsMarker() {
        // A stale row with the same id goes in first, so the count of one below proves the detail
        // replaced it rather than adding a second row.
        ContentValues stale = new ContentValues();
        stale.put("id", "501");
        stale.put("name", "old");
        app.getContentResolver().insert(DataProvider.URI_M_SHOP, stale);
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("shop_id", "501").putExtra("model_type", "chain");
        final WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The page loads at once from the intent, before the detail reply arrives.
        assertEquals("https://app-host.example/sp/top?sid=501", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        // The marker field is private and is set only after the detail reply, so it is read by
        // reflection once it appears.
        TestBackend.until(() -> ReflectionHelpers.getField(activity, "marker") != null);
        Marker marker = ReflectionHelpers.getField(activity, "marker");
        assertEquals("新宿店", marker.getTitle());
        assertEquals(35.690921, marker.getPosition().latitude, 1e-9);
        Cursor cursor = app.getContentResolver().query(DataProvider.URI_M_SHOP, null, "id = ?", new String[]{"501"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("東京都新宿区新宿3-1-1", cursor.getString(cursor.getColumnIndex("address1")));
        assertEquals("UA-0000501-1", cursor.getString(cursor.getColumnIndex("tracking_id")));
        assertEquals(1, cursor.getCount());
        cursor.close();
        // A hamburger entry chosen here closes the screen with result code 2 (the caller closes too).
        shadowOf(activity).clickMenuItem(1);
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** J21: uplink-browser:?type=inner from the top screen opens the in-app browser on the URL, titled. */
    @Test
    public void innerBrowserShowsTheUrlWithItsTitle() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        WebView top = (WebView) menu.findViewById(R.id.webViewTop);
        // The url parameter is percent-encoded. The browser must load it decoded, with the encoded
        // colon, slashes, question mark and equals sign restored; the title parameter becomes the
        // activity title.
        shadowOf(top).getWebViewClient().shouldOverrideUrlLoading(top,
                "uplink-browser://?type=inner&url=https%3A%2F%2Fcoupon-land.example%2Fsp%3Fa%3D1&title=Land");
        // The top screen only starts the intent; the browser is built from it separately.
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertNotNull(started);
        Activity browser = Robolectric.buildActivity(InnerWebViewActivity.class, started).setup().get();
        assertEquals("Land", browser.getTitle().toString());
        assertEquals("https://coupon-land.example/sp?a=1",
                shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
