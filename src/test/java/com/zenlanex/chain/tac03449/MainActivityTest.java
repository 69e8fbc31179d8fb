/*
 * Exercises MainActivity's routing by the ACTION extra and other extras, its hamburger options
 * menu, Back handling and the location permission request. setUp puts SharedData, ShopData and
 * TopmenuData into a known state so that titles and analytics screen names are predictable. Each
 * test starts a fresh activity through start, built by Robolectric up to resumed. Some routes show
 * a WebFragment and are checked by its loaded URL, the title and the last Google Analytics hit;
 * others start another activity, checked through the shadow's next started Intent.
 * MainActivity.calendar_flg is static and shared across instances and tests, so it is reset after
 * use.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.fragment.CalendarFragment;
import com.zenlanex.chain.tac03449.fragment.ShopSearchFragment;
import com.zenlanex.chain.tac03449.fragment.WebFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J4 (hamburger menu, back targets) and J5 (MainActivity's routes, push, Back, location). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Prefix of every page the WebFragment routes load; the tests compare HOST plus the path with
     * the WebView's last loaded URL.
     */
    private static final String HOST = "https://backend-host.example";
    private Application app;
    private String uid;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedData.setStartUp(app, false);
        // A leftover backTop of true would send Back to the top screen, so every test starts with
        // it false.
        SharedData.setBackTop(app, false);
        // Appended as uid to several of the page URLs expected below.
        uid = SharedData.getUUID(app);
        new ShopData(app).setTrackingId("UA-0000499-1");
        // The titles TopmenuAPI and the menu call left from the top screen.
        TopmenuData titles = new TopmenuData(app);
        titles.setShopTitle("店舗検索");
        titles.setEventTitle("イベント");
        titles.setPhotoTitle("フォト");
        titles.setMovieTitle("動画");
        titles.setInfoTitle("インフォメーション");
        // Seeds a menu with one coupon entry; hamburgerMenuListsEntriesAndOpensThem empties it to
        // force a fetch from the backend.
        SharedData.setMenuJson(app, "[{\"title\":\"クーポン\",\"link_value\":\"top-menu-coupon:\",\"target\":\"coupon\"}]");
    }

    /**
     * Extras come as name/value pairs; an odd count throws on the last name, and a null value is
     * put as a null string, as ACTION_PAGE_ID is for most rows.
     */
    private MainActivity start(String... extras) {
        Intent intent = new Intent(app, MainActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private String lastScreen() {
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(app).getHits();
        // "&cd" is the screen-name parameter of an analytics hit; the result is null both when
        // nothing was sent and when the last hit had no screen name.
        return hits.isEmpty() ? null : hits.get(hits.size() - 1).get("&cd");
    }

    private void back(MainActivity activity) {
        // Only the down event is sent, directly to onKeyDown, which is where MainActivity handles
        // Back.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void eachActionOpensItsScreen() {
        // action, page id, page, title, analytics screen
        String[][] pages = {
                {"ACTION_SHOP_SEARCH", null, "/sp/top-shop?sid=499&uid=" + uid, "店舗検索", "店舗検索"},
                {"ACTION_MENU", null, "/sp/menucategory?sid=499", "", null},
                {"ACTION_PHOTO", null, "/sp/photo?sid=499", "フォト", "メニュー"},
                {"ACTION_COUPON_DETAIL", "7", "/sp/coupon?sid=499&cid=7&uid=" + uid, "クーポン", null},
                {"ACTION_EVENT_DETAIL", "4", "/sp/event/detail?sid=499&eid=4", "設定", null},
                {"ACTION_MOVIE", null, "/sp/movie?sid=499", "動画", "動画"},
                {"ACTION_CALENDAR", null, "/sp/top-calendar?sid=499&uid=" + uid, "イベント", "イベントカレンダー"},
                {"ACTION_INFORMATION", null, "/sp/setting?sid=499&uid=" + uid, "インフォメーション", "設定"},
                {"ACTION_RESTORE", null, "/sp/setting/handover?sid=499", "設定", "データ引継ぎ"},
                {"ACTION_RESTORE_INFO", null, "/sp/setting/handover-info?sid=499&uid=" + uid, "引継ぎ情報", "データ引継ぎ"}};
        for (String[] page : pages) {
            // Hits are cleared for each row so that lastScreen reflects only this activity; a null
            // in the last column expects no screen name.
            GoogleAnalytics.getInstance(app).getHits().clear();
            MainActivity activity = start("ACTION", page[0], "ACTION_PAGE_ID", page[1]);
            // page[0] is the assertion message, so a failure names the action.
            assertEquals(page[0], HOST + page[2], shadowOf(((WebFragment) content(activity)).getWebView()).getLastLoadedUrl());
            assertEquals(page[0], page[3], activity.getTitle().toString());
            assertEquals(page[0], page[4], lastScreen());
        }
        // The ACTION_CALENDAR row sets this static flag; it is cleared so later starts in this and
        // other tests are unaffected.
        MainActivity.calendar_flg = false;

        String[][] modes = {
                {"ACTION_STAMP", "stamp"}, {"ACTION_STAMP_TICKET", "stamp-ticket"}, {"ACTION_RESERVE_REGIST", "reserve-regist"},
                {"ACTION_RESERVE_LIST", "reserve-list"}, {"ACTION_POINT", "point"}, {"ACTION_POINT_DETAIL", "point_detail"},
                {"ACTION_POINT_TICKETS", "point_tickets"}, {"ACTION_NEWS", "PUSH"}, {"ACTION_MAIN", "TOP"},
                {"ACTION_COUPON", "coupon"}, {"ACTION_BOOKING", "booking"}, {"ACTION_PUSH_DETAIL", "push-detail"},
                {"ACTION_INTRODUCE", "introduce"}, {"ACTION_DIGITAL_TICKET", "digital-ticket"}};
        for (String[] mode : modes) {
            MainActivity activity = start("ACTION", mode[0]);
            Intent web = shadowOf(activity).getNextStartedActivity();
            // Class name, mode and shop_id are joined so one comparison checks all three; for
            // ACTION_POINT that is WebViewActivity's name, then "point", then "499".
            assertEquals(mode[0], WebViewActivity.class.getName() + mode[1] + "499",
                    web.getComponent().getClassName() + web.getStringExtra("mode") + web.getStringExtra("shop_id"));
            // These routes only forward to WebViewActivity, and MainActivity finishes itself.
            assertTrue(mode[0], activity.isFinishing());
        }
        // The seq extra is passed on as stamp_seq, and ACTION_PUSH_KEY is passed on as push_key.
        assertEquals("3", shadowOf(start("ACTION", "ACTION_STAMP_TICKET", "seq", "3")).getNextStartedActivity().getStringExtra("stamp_seq"));
        assertEquals("pk301", shadowOf(start("ACTION", "ACTION_PUSH_DETAIL", "ACTION_PUSH_KEY", "pk301")).getNextStartedActivity().getStringExtra("push_key"));

        assertTrue(content(start("ACTION", "ACTION_EVENT")) instanceof CalendarFragment);
        MainActivity favorite = start("ACTION", "ACTION_FAVORITE");
        assertTrue(content(favorite) instanceof ShopSearchFragment);
        assertEquals("お気に入り設定", favorite.getTitle().toString());
        MainActivity talk = start("ACTION", "ACTION_TALK");
        Intent timeline = shadowOf(talk).getNextStartedActivity();
        assertEquals(TalkTimelineActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals("0", timeline.getStringExtra("SHOW_TOP"));
        // Unlike the WebViewActivity routes, ACTION_TALK leaves MainActivity running.
        assertFalse(talk.isFinishing());
    }

    @Test
    public void pushIdReadsThePushAndShowsItsPage() throws Exception {
        String link = "https://app-api.example/sp/notice/detail?sid=499&nid=31";
        MainActivity activity = start("push_id", "301", "push_key", "pk301", "url", link);
        // With push_id and no ACTION, the fragment is placed asynchronously from the push's url,
        // so the test waits for it.
        TestBackend.until(() -> content(activity) != null);
        assertEquals(link, content(activity).getArguments().getString(WebFragment.URL));
        assertEquals("お知らせ", activity.getTitle().toString());
        // The backend's state for this uid lists push 301 as read.
        assertEquals("301", TestBackend.state(uid).getJSONArray("read_pushes").getString(0));
    }

    @Test
    public void hamburgerMenuListsEntriesAndOpensThem() {
        // Emptying the stored menu makes the activity fetch it; after the wait,
        // invalidateOptionsMenu plus an idle looper rebuilds the menu from the new JSON.
        SharedData.setMenuJson(app, "");
        MainActivity activity = start("ACTION", "ACTION_MENU");
        TestBackend.until(() -> SharedData.getMenuJson(app).contains("top-menu-talk:"));
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Item ids are positions in the menu: 0 is TOP, 1 is shop search and 8 is the site link
        // used further down.
        assertEquals("TOP", menu.findItem(0).getTitle().toString());
        assertEquals("店舗検索", menu.findItem(1).getTitle().toString());
        assertEquals("公式サイト", menu.findItem(8).getTitle().toString());

        // The overflow (hamburger) button turns into a close mark while the menu is open.
        ArrayList<View> buttons = new ArrayList<View>();
        // The overflow button is found by its content description, which is the hamburger string.
        activity.getWindow().getDecorView().findViewsWithText(buttons, activity.getString(R.string.hamburger), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ImageButton button = (ImageButton) buttons.get(0);
        activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(R.drawable.batsu, shadowOf(button.getDrawable()).getCreatedFromResId());
        activity.onPanelClosed(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(R.drawable.hamburger, shadowOf(button.getDrawable()).getCreatedFromResId());

        // OK registers favourites only on the favourite setup screen.
        menu.performIdentifierAction(R.id.menu_ok, 0);
        // On the menu route, OK shows no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // backTop is set first to show that choosing an entry clears it; the Intent is read from
        // the application's shadow and carries FLAG_ACTIVITY_NEW_TASK.
        SharedData.setBackTop(app, true);
        menu.performIdentifierAction(1, 0);
        Intent shop = shadowOf(app).getNextStartedActivity();
        assertEquals("ACTION_SHOP_SEARCH", shop.getStringExtra("ACTION"));
        assertTrue((shop.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(SharedData.getBackTop(app));
        menu.performIdentifierAction(6, 0);
        Intent talk = shadowOf(app).getNextStartedActivity();
        assertEquals(TalkTimelineActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals("0", talk.getStringExtra("SHOW_TOP"));
        menu.performIdentifierAction(8, 0);
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/", link.getDataString());
        // Entry 0 opens MenuActivity and records that it came from the hamburger menu.
        menu.performIdentifierAction(0, 0);
        assertEquals(MenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(SharedData.getFromHamburger(app));
    }

    @Test
    public void backFollowsTheStoredTargetOrTheHistory() {
        // A page's back target is recorded when it has loaded: point list -> point top.
        MainActivity points = start("ACTION", "ACTION_MENU");
        WebView webView = ((WebFragment) content(points)).getWebView();
        // onPageFinished is called directly with a point list URL; it records "point-top" as the
        // back target, and Back then starts ACTION_POINT and empties the target.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://menu-app.example/sp/point/point?sid=499");
        assertEquals("point-top", SharedData.getBackActivity(app));
        back(points);
        assertEquals("ACTION_POINT", shadowOf(app).getNextStartedActivity().getStringExtra("ACTION"));
        assertEquals("", SharedData.getBackActivity(app));

        // The push list not opened from the menu goes back to the top screen.
        SharedData.setTapPushInMenu(app, false);
        // With tapPushInMenu false, the push list sets backTop, so Back starts MenuActivity while
        // this activity stays open.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, HOST + "/sp/push-list?sid=499");
        assertTrue(SharedData.getBackTop(app));
        back(points);
        assertEquals(MenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(points.isFinishing());

        // Without a target, Back walks the page history, then closes the screen.
        SharedData.setBackTop(app, false);
        MainActivity menu = start("ACTION", "ACTION_MENU");
        WebView page = ((WebFragment) content(menu)).getWebView();
        // With two entries, the first Back steps back once; the second finds nothing earlier and
        // finishes the activity.
        shadowOf(page).pushEntryToHistory(HOST + "/sp/menucategory?sid=499");
        shadowOf(page).pushEntryToHistory(HOST + "/sp/menu/detail?sid=499");
        back(menu);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(menu.isFinishing());
        back(menu);
        assertTrue(menu.isFinishing());

        // The calendar walks its history and clears its mark when it closes.
        MainActivity calendar = start("ACTION", "ACTION_CALENDAR");
        // The calendar route sets the static flag, and the Back that closes it clears the flag
        // again.
        assertTrue(MainActivity.calendar_flg);
        back(calendar);
        assertTrue(calendar.isFinishing());
        assertFalse(MainActivity.calendar_flg);

        // Opened from a notification, Back leads to the news list and leaves this screen.
        Intent notified = new Intent(app, MainActivity.class).putExtra("ACTION", "ACTION_MENU").putExtra("notification", 1);
        MainActivity pushed = Robolectric.buildActivity(MainActivity.class, notified).setup().get();
        back(pushed);
        assertEquals("ACTION_NEWS", shadowOf(app).getNextStartedActivity().getStringExtra("ACTION"));
        assertTrue(pushed.isFinishing());
    }

    @Test
    public void locationPermissionGivesTheCurrentLocation() {
        MainActivity asking = start("ACTION", "ACTION_MENU");
        // Without the grant, starting the activity asks for ACCESS_FINE_LOCATION, and
        // getCurrentLocation stays null until the result arrives.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(asking.getCurrentLocation());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is delivered by hand with request code 1 after the grant, which makes a
        // location available.
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(asking.getCurrentLocation());
        // Granted before: no request, and the location is there at once.
        MainActivity granted = start("ACTION", "ACTION_MENU");
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertNotNull(granted.getCurrentLocation());
    }
}
