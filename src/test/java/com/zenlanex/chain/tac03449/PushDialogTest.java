/*
 * Drives both PushDialogActivity classes in Robolectric with the extras a notification would
 * carry, then checks the dialog, the backend's per-user push lists and the screen started next.
 * open builds and sets up the activity, and confirm runs the path both copies share. In that path
 * the backend records the push as received, the detail page loads LINK, an SSL error's OK cancels
 * the load, and the Confirm button marks the push read and returns the started intent. Each copy's
 * test then follows that intent into its own screen. has reads the backend state, and click walks
 * the view tree the way a user's tap would.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.fragment.WebFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J37: both PushDialogActivity copies, started by a notification's intent. */
@RunWith(RobolectricTestRunner.class)
public class PushDialogTest {

    /**
     * The detail page URL. Both the dialog's web view and the screen opened after Confirm must
     * load exactly this string.
     */
    static final String LINK = "https://app-api.example/sp/notice/detail?sid=499&nid=31";
    /**
     * Robolectric's application context, used to build the intents and to read SharedData and the
     * string resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The notification's intent: the root copy takes push_id as an int, the other copy as a String. */
    private Activity open(Class<? extends Activity> copy, String pushKey, String contentsType) {
        Intent intent = new Intent(context, copy);
        if (copy == PushDialogActivity.class) {
            intent.putExtra("push_id", 7);
        } else {
            intent.putExtra("push_id", "7");
        }
        intent.putExtra("push_key", pushKey);
        intent.putExtra("contents_type", contentsType);
        intent.putExtra("title", "公式SNSを更新しました。");
        intent.putExtra("link", "https://www.example.com/sns/33");
        // setup() runs create, start and resume, so the dialog is already on screen when the
        // activity is returned.
        return Robolectric.buildActivity(copy, intent).setup().get();
    }

    private static boolean has(String uid, String list, String pushKey) {
        JSONArray keys = StartTest.user(uid).optJSONArray(list);
        // The key is matched with its quotes inside the JSON text, so "301" matches ["301","302"]
        // but not "3010". A missing list counts as false.
        return keys != null && keys.toString().contains("\"" + pushKey + "\"");
    }

    /** Clicks the button showing the text, as the user does. */
    private static boolean click(View view, String text) {
        // The search is depth first and the first Button whose text equals the given text wins.
        // performClick returns false when the button has no click listener, and the caller asserts
        // on that result.
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view.performClick();
        }
        // The instanceof test is part of the loop condition, so a view that isn't a ViewGroup ends
        // the search without a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Shows the detail (received at the backend), then Confirm reads it and opens its screen. */
    private Intent confirm(Class<? extends Activity> copy) {
        final String uid = SharedData.getUUID(context);
        final Activity dialog = open(copy, "pk301", "1");
        // The test waits for both the received record and the shop name, so the asserts that
        // follow see a fully loaded detail.
        TestBackend.until(() -> has(uid, "received_pushes", "301")
                && "本店".equals(((TextView) dialog.findViewById(R.id.txtShopName)).getText().toString()));
        assertEquals("2024-04-01 10:00:00", ((TextView) dialog.findViewById(R.id.txtSendDate)).getText().toString());
        WebView page = (WebView) dialog.findViewById(R.id.webView);
        assertEquals(LINK, shadowOf(page).getLastLoadedUrl());
        assertFalse(has(uid, "read_pushes", "301"));

        // A certificate error is told, and its OK still cancels the load.
        final boolean[] taken = new boolean[2]; // proceed, cancel
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void proceed() {
                taken[0] = true;
            }

            @Override
            public void cancel() {
                taken[1] = true;
            }
        }, null);
        // Pressing the client's alert OK and idling the main looper runs the queued callbacks
        // before the flags are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(taken[0]);
        assertTrue(taken[1]);

        // The button is found by its resource string, so the test follows the app's own label
        // text.
        assertTrue(click(dialog.findViewById(R.id.layMain), context.getString(R.string.dialog_detail)));
        assertTrue(dialog.isFinishing());
        TestBackend.until(() -> has(uid, "read_pushes", "301"));
        // The stored event type matches the contents_type "1" that open put in the intent.
        assertEquals("1", SharedData.getEventType(context));
        // getNextStartedActivity hands out each started intent once, so each caller gets the
        // screen Confirm opened.
        return shadowOf(dialog).getNextStartedActivity();
    }

    @Test
    public void rootCopyOpensPushPage() {
        Intent screen = confirm(PushDialogActivity.class);
        assertEquals(WebViewActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("pk301", screen.getStringExtra("push_key"));
        final WebView page = (WebView) Robolectric.buildActivity(WebViewActivity.class, screen).setup().get()
                .findViewById(R.id.webView);
        TestBackend.until(() -> LINK.equals(shadowOf(page).getLastLoadedUrl()));
    }

    @Test
    public void notificationCopyOpensMainActivity() {
        Intent screen = confirm(com.zenlanex.chain.tac03449.notification.PushDialogActivity.class);
        assertEquals(MainActivity.class.getName(), screen.getComponent().getClassName());
        // The notification copy passes push_id as the String it received, together with the detail
        // URL under "url".
        assertEquals("7", screen.getStringExtra("push_id"));
        assertEquals(LINK, screen.getStringExtra("url"));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, screen).setup().get();
        // MainActivity swaps its content fragment later, so the test waits for the WebFragment
        // before reading its arguments.
        TestBackend.until(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof WebFragment);
        assertEquals(LINK, main.getSupportFragmentManager().findFragmentById(android.R.id.content).getArguments().getString("url"));
    }

    /** An SNS push: a plain dialog; "detail" reads it and opens the link outside, "close" only reads it. */
    @Test
    public void snsPushDialog() throws Exception {
        String uid = SharedData.getUUID(context);
        Class<?>[] copies = {PushDialogActivity.class, com.zenlanex.chain.tac03449.notification.PushDialogActivity.class};
        // Four passes run: two copies, each with both buttons.
        for (Class<?> copy : copies) {
            for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                TestBackend.set("uid=" + uid + "&read_pushes=[]");
                Activity activity = open(copy.asSubclass(Activity.class), "pk303", "SNS");
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // The SNS dialog's message is the title extra that open put in the intent.
                assertEquals("公式SNSを更新しました。", shadowOf(dialog).getMessage().toString());
                dialog.getButton(button).performClick();
                ShadowLooper.idleMainLooper();
                assertTrue(activity.isFinishing());
                TestBackend.until(() -> has(uid, "read_pushes", "303"));
                Intent outside = shadowOf(activity).getNextStartedActivity();
                // Only the positive button opens the link outside with ACTION_VIEW. The negative
                // one starts nothing but still marks the push read.
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    assertEquals(Intent.ACTION_VIEW, outside.getAction());
                    assertEquals("https://www.example.com/sns/33", outside.getDataString());
                } else {
                    assertNull(outside);
                }
            }
        }
    }

    /** Close reads nothing; a push the backend doesn't know closes the notification copy. */
    @Test
    public void closeAndUnknownPush() throws Exception {
        String uid = SharedData.getUUID(context);
        Activity dialog = open(PushDialogActivity.class, "pk301", "1");
        assertTrue(click(dialog.findViewById(R.id.layMain), context.getString(R.string.dialog_close_text)));
        assertTrue(dialog.isFinishing());
        // There is no event that proves nothing was sent, so a fixed pause gives a read request
        // time to arrive before the absence is checked.
        Thread.sleep(500);
        assertFalse(has(uid, "read_pushes", "301"));

        // pk999 is a key the backend doesn't know, and the notification copy is expected to finish
        // by itself.
        final Activity unknown = open(com.zenlanex.chain.tac03449.notification.PushDialogActivity.class, "pk999", "1");
        TestBackend.until(unknown::isFinishing);
    }
}
