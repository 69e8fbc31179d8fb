/*
 * TalkTimelineActivity is tested under Robolectric against TestBackend. setUp seeds SharedData
 * with a shop, its name, the multi-shop flag and one menu entry. open() reaches the timeline
 * through MenuActivity's top-menu-talk: link and waits until the chat list has the expected number
 * of rows. texts() flattens a row into its visible strings, which makes a whole row comparable to
 * one string, and comments() reads a talk's comments back from the backend state. TalkActivityTest
 * reuses open, texts and count.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanex.chain.tac03449.common.SharedData;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TalkTimelineActivityTest {
    private Application app;
    private String uid;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        uid = SharedData.getUUID(app);
        // As ProfileActivity stores them from /api/topmenu after the first registration.
        SharedData.setTalkShopId(app, "501");
        SharedData.setTalkShopName(app, "新宿店");
        SharedData.setTalkMultiShopFlg(app, "1");
        SharedData.setMenuJson(app, "[{\"title\":\"クーポン\",\"link_value\":\"top-menu-coupon:\"}]");
    }

    /** The timeline as the top menu's "top-menu-talk:" link opens it, shown once the backend answered. */
    static ActivityController<TalkTimelineActivity> open(int rows) {
        // The start-up flag is cleared before MenuActivity is built here.
        SharedData.setStartUp(RuntimeEnvironment.getApplication(), false);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        WebView webView = (WebView) menu.findViewById(R.id.webViewTop);
        // Whatever MenuActivity started while being set up is dropped, so the next started
        // activity read below is the one the link opens.
        shadowOf(menu).clearNextStartedActivities();
        // The link is fed to the WebView's client directly, just as a tap on the top menu's talk
        // entry would route it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "top-menu-talk:");
        Intent intent = shadowOf(menu).getNextStartedActivity();
        ActivityController<TalkTimelineActivity> controller = Robolectric.buildActivity(TalkTimelineActivity.class, intent).setup();
        // Polling on the row count waits until the backend has answered; callers pass 0 when no
        // talk can be loaded.
        TestBackend.until(() -> count(controller.get()) == rows);
        return controller;
    }

    static int count(TalkTimelineActivity activity) {
        return ((ListView) activity.findViewById(R.id.talkChatList)).getAdapter().getCount();
    }

    static View row(TalkTimelineActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.talkChatList);
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of the views a user sees in the row, joined by "|". */
    static String texts(View view) {
        // Both INVISIBLE and GONE views give "", so hidden labels never appear in the result.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String child = texts(((ViewGroup) view).getChildAt(i));
            // "|" is added only between two non-empty parts, so empty children leave no gaps; for
            // example, children "A", "" and "B" give "A|B".
            text += text.isEmpty() || child.isEmpty() ? child : "|" + child;
        }
        return text;
    }

    /**
     * The talks are scanned in order, the first match on talk_id is returned, and null is returned
     * when no talk has that id.
     */
    static JSONArray comments(String uid, int talkId) throws Exception {
        JSONArray talks = TestBackend.state(uid).getJSONArray("talks");
        for (int i = 0; i < talks.length(); i++) {
            if (talks.getJSONObject(i).getInt("talk_id") == talkId) {
                return talks.getJSONObject(i).getJSONArray("comments");
            }
        }
        return null;
    }

    @Test
    public void showsTheTalkDeletesAnOwnMessageAndSwitchesShop() throws Exception {
        ActivityController<TalkTimelineActivity> controller = open(8);
        TalkTimelineActivity activity = controller.get();
        assertEquals("新宿店", activity.getTitle().toString());
        assertEquals("7001", SharedData.getTalkId(app));
        // Row 0 is a date row followed by the first backend comment's message, taken from the
        // backend state so that the assertion does not repeat that text.
        assertEquals("2024/05/01|" + TestBackend.state(uid).getJSONArray("talks").getJSONObject(0)
                .getJSONArray("comments").getJSONObject(0).getString("message"), texts(row(activity, 0)));
        assertEquals("土曜日の予約はできますか？|既読|10:05", texts(row(activity, 1)));
        assertEquals("はい、ご予約いただけます。|10:10", texts(row(activity, 2)));
        assertEquals("このメッセージは削除されました", texts(row(activity, 6)));

        // A long press on an own message asks, and "はい" deletes it at the backend and on the screen.
        row(activity, 1).performLongClick();
        TestBackend.until(() -> ShadowAlertDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.until(() -> count(activity) == 7);
        // The removal shifts the rows up, so row 1 now shows what was row 2.
        assertEquals("はい、ご予約いただけます。|10:10", texts(row(activity, 1)));
        assertEquals(7, comments(uid, 7001).length());
        // The backend keeps 7 comments for talk 7001, and none of them mentions id 700102 any
        // longer.
        assertFalse(comments(uid, 7001).toString().contains("700102"));

        // Another shop is chosen in TalkActivity; back on the timeline, its talk is shown.
        activity.findViewById(R.id.otherShopButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkActivity.class.getName(), chooser.getComponent().getClassName());
        TalkActivity talkActivity = Robolectric.buildActivity(TalkActivity.class, chooser).setup().get();
        ExpandableListView shops = (ExpandableListView) talkActivity.findViewById(R.id.expandableListView1);
        TestBackend.until(() -> shops.getExpandableListAdapter() != null);
        // The flat position passed to performItemClick counts group headers and the children of
        // expanded groups, so group 1 is expanded first; the click chooses 横浜店.
        shops.expandGroup(1);
        shops.performItemClick(null, 2, 0);
        assertTrue(talkActivity.isFinishing());
        // Resuming makes the timeline reload the talk that TalkActivity chose, which brings a new
        // title and a single row.
        controller.pause().resume();
        TestBackend.until(() -> "横浜店".equals(activity.getTitle().toString()) && count(activity) == 1);
        assertEquals("2024/04/20|横浜店です。お気軽にご相談ください。|15:00", texts(row(activity, 0)));
        assertEquals("7002", SharedData.getTalkId(app));
    }

    @Test
    public void hamburgerListOpensTheMenuEntries() throws Exception {
        TalkTimelineActivity activity = open(8).get();
        ListView hamburger = (ListView) activity.findViewById(R.id.hamburgerList);
        // Choosing options item 0 is what shows the hamburger list.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(activity).getOptionsMenu().getItem(0));
        assertEquals(View.VISIBLE, hamburger.getVisibility());
        // The list has one row more than the single entry in the stored menu JSON, and that entry,
        // クーポン, sits at position 1.
        assertEquals(2, hamburger.getAdapter().getCount());
        View coupon = hamburger.getAdapter().getView(1, null, hamburger);
        assertEquals("クーポン", ((TextView) coupon.findViewById(R.id.menuName)).getText().toString());
        // The entry's link value top-menu-coupon: becomes ACTION_COUPON in a MainActivity intent,
        // and the timeline finishes.
        coupon.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ACTION_COUPON", next.getStringExtra("ACTION"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensTheTalkOfTheChosenShopOrANewOne() throws Exception {
        // Shop 999 has no talk and cannot get one, so the timeline stays empty and shows the error
        // toast.
        SharedData.setTalkShopId(app, "999");
        TalkTimelineActivity unknown = open(0).get();
        TestBackend.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("予期せぬエラーが発生しました！", ShadowToast.getTextOfLatestToast());

        // A shop with no talk yet gets a new one, opened by the tutorial message.
        SharedData.setTalkShopId(app, "502");
        SharedData.setTalkShopName(app, "渋谷店");
        TalkTimelineActivity activity = open(1).get();
        assertEquals("7003", SharedData.getTalkId(app));
        // The new talk is the third entry at the backend and belongs to shop 502.
        assertEquals("502", TestBackend.state(uid).getJSONArray("talks").getJSONObject(2).getString("shop_id"));
        TextView tutorial = (TextView) row(activity, 0).findViewById(R.id.txtMessageLeft);
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.postTimeLeft).getVisibility());
        // The titles are set after the timeline opened, so the profile intent takes them when the
        // link is clicked.
        SharedData.setNameTitle(app, "氏名");
        SharedData.setKanaTitle(app, "氏名(カナ)");
        // The first ClickableSpan in the tutorial text is the link to the profile.
        ClickableSpan[] links = ((Spanned) tutorial.getText()).getSpans(0, tutorial.length(), ClickableSpan.class);
        assertEquals("ユーザー情報", tutorial.getText().subSequence(((Spanned) tutorial.getText()).getSpanStart(links[0]),
                ((Spanned) tutorial.getText()).getSpanEnd(links[0])).toString());
        links[0].onClick(tutorial);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("氏名", profile.getStringExtra("name"));
        assertEquals("氏名(カナ)", profile.getStringExtra("kana"));
    }

    @Test
    public void imageAndPdfMessagesShowAndOpenTheirFiles() throws Exception {
        TalkTimelineActivity activity = open(8).get();
        ImageView image = (ImageView) row(activity, 3).findViewById(R.id.imageRight);
        TestBackend.until(() -> image.getDrawable() != null);
        // The backend's 400x300 picture is shown at 60 % of the display width, in proportion.
        int width = (int) (SharedData.getDisplayWidth(app) * 0.6);
        assertEquals(width, image.getLayoutParams().width);
        assertEquals(width * 300 / 400, image.getLayoutParams().height);
        image.performClick();
        // Tapping the image opens a dialog that shows the image in its transitionImage view.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.transitionImage) instanceof ImageView);

        // Row 5 is a PDF message, and tapping its text opens the file with ACTION_VIEW at its
        // upload URL.
        row(activity, 5).findViewById(R.id.txtMessageLeft).performClick();
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://chat-app.example/upload/talk_pdf/7001/700106/menu.pdf", pdf.getDataString());
    }
}
