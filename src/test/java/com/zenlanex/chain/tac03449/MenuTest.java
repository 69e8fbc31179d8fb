/*
 * Robolectric tests of MenuActivity, the top screen: the top-menu page it loads, the force-update
 * dialog, deep links to a shop, and the alert on a page error without a network. Each test builds
 * the activity itself, directly or through StartTest.start, then polls TestBackend.until, because
 * backend answers arrive asynchronously. The @Before hook runs first in every test and clears the
 * start-up flag. TestBackend.set changes backend answers for every later test, so the test that
 * changes it restores it in a finally block.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zenlanex.chain.tac03449.common.SharedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J2: the top screen MenuActivity. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Robolectric's application context; the SharedData reads and writes below go through it, so
     * they see what the activities built here store.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void notFirstRun() {
        // With the flag false, MenuActivity opens no profile form, so getNextStartedActivity stays
        // empty; a true flag would make that assertion fail.
        SharedData.setStartUp(context, false);
    }

    @Test
    public void topScreenFromStart() throws Exception {
        MenuActivity menu = StartTest.start(context);
        String uid = SharedData.getUUID(context);
        WebView top = (WebView) menu.findViewById(R.id.webViewTop);
        // Only the prefix is checked: the uid must match the stored UUID, and the value after
        // isInitialAccess is left open.
        assertTrue(shadowOf(top).getLastLoadedUrl().startsWith("https://app-server.example/sp/top-menu?sid=499&uid=" + uid + "&isInitialAccess="));
        final TopmenuData topmenu = new TopmenuData(context);
        // Waits for both the force-update flag and the profile-name title, because separate
        // answers store them; waiting on one alone could race the other.
        TestBackend.until(() -> "1".equals(topmenu.getForceUpdate()) && "氏名".equals(SharedData.getNameTitle(context)));
        assertEquals("店舗検索", topmenu.getShopTitle());
        assertEquals("生年月日", SharedData.getBirthdayTitle(context));
        // not a first run: no profile form; the store has this version: no update dialog
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Back on the top screen finishes the activity rather than going to another screen.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(menu.isFinishing());
    }

    /** The update dialog shows only when the store's version is newer than the installed 1.0.0. */
    @Test
    public void forceUpdateOnlyWhenStoreIsNewer() throws Exception {
        // Built once and polled in every iteration, so getForceUpdate must reflect the latest
        // stored answer each time.
        final TopmenuData topmenu = new TopmenuData(context);
        try {
            // Older, equal and newer than the installed 1.0.0: only 1.0.1 must raise the dialog,
            // so equal versions count as up to date.
            for (String version : new String[] {"0.9.9", "1.0.0", "1.0.1"}) {
                // Sets the version the backend reports for the next top-menu request.
                TestBackend.set("appversion=" + version);
                // setup() runs create, start and resume, so the first resume can come before the
                // answer; hence the pause and resume below.
                ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
                TestBackend.until(() -> "1".equals(topmenu.getForceUpdate()));
                // the flag is read on resume
                controller.pause().resume();
                if (version.equals("1.0.1")) {
                    TestBackend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
                    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    // The dialog can't be dismissed, so its only way out is the store button.
                    assertFalse(shadowOf(dialog).isCancelable());
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    // Runs the work the click posted, so the store intent is recorded before it is
                    // read.
                    ShadowLooper.idleMainLooper();
                    Intent store = shadowOf(controller.get()).getNextStartedActivity();
                    // The store intent names this app's package with the market scheme.
                    assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
                } else {
                    // the answer arrives, and no dialog
                    ShadowLooper.idleMainLooper();
                    // Waits a second and runs the looper again, so the assertion below can't pass
                    // just because the answer had not been handled yet.
                    Thread.sleep(1000);
                    ShadowLooper.idleMainLooper();
                    // The version is the failure message, naming the case that showed a dialog.
                    assertNull(version, ShadowAlertDialog.getLatestAlertDialog());
                }
                // Destroys this activity so the next version starts from a fresh one.
                controller.pause().stop().destroy();
            }
        } finally {
            // Puts back the version the other tests expect, even after a failed assertion.
            TestBackend.set("appversion=1.0.0");
        }
    }

    /** A link opening the app opens its shop's page; a link to no shop opens nothing. */
    @Test
    public void deepLink() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-server.example/sp/shop?sid=501"));
        // The link is the launching intent; setup() takes the activity through resume, where the
        // link is handled.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, link).setup().get();
        Intent shop = StartTest.next(menu);
        // The shop page opens in WebViewActivity, with the sid from the link passed as shop_id.
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("501", shop.getStringExtra("shop_id"));
        // Handling the link leaves the stored deep-link URL empty.
        assertEquals("", SharedData.getDeepLinkURL(context));

        link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-server.example/sp/shop?sid=999"));
        menu = Robolectric.buildActivity(MenuActivity.class, link).setup().get();
        // An unknown shop gives no event to wait for, so a fixed wait and a looper run come before
        // checking that nothing started.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    /** A page error without a network shows the alert; with one, nothing. */
    @Test
    public void noNetworkAlert() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        WebView top = (WebView) menu.findViewById(R.id.webViewTop);
        String url = shadowOf(top).getLastLoadedUrl();
        // The network is still reported up here, so this page error must show no alert.
        shadowOf(top).getWebViewClient().onReceivedError(top, -2, "error", url);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity check sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(top).getWebViewClient().onReceivedError(top, -2, "error", url);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(context.getString(R.string.msg_network_check_title), shadowOf(alert).getTitle().toString());
    }
}
