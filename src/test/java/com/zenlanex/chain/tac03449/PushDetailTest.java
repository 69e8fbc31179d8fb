/*
 * Tests opening a push: open builds MainActivity with the push-detail action, push key and upload
 * id, takes the intent it starts and builds WebViewActivity from it, which fetches the push's
 * detail from the backend. read checks the user's read pushes in TestBackend's state, and outside
 * drains the application's started activities looking for an ACTION_VIEW intent. One test expects
 * the detail link to load in the screen's web view; the other expects an SNS link to open outside
 * the app.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.zenlanex.chain.tac03449.common.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J19 push detail: MainActivity ACTION_PUSH_DETAIL → WebViewActivity push-detail → /api/push/detail. */
@RunWith(RobolectricTestRunner.class)
public class PushDetailTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once when the test instance is built; it is the key of this user's state at the
     * backend.
     */
    final String uid = SharedData.getUUID(app);
    /**
     * Kept across calls, because draining the started-activity queue loses intents already seen.
     */
    Intent found = null;

    /** Opens the push through MainActivity as the app does; returns the push-detail screen. */
    WebViewActivity open(String pushKey) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("ACTION", "ACTION_PUSH_DETAIL")
                .putExtra("ACTION_PUSH_KEY", pushKey).putExtra("ACTION_UPL_ID", "7");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The detail screen is MainActivity's next started activity, built here from that same
        // intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    }

    static boolean read(String uid, String id) {
        try {
            // optJSONArray is checked first, so a user with no read pushes yet gives false instead
            // of an exception; the id must appear quoted in the array's JSON text.
            return TestBackend.state(uid).optJSONArray("read_pushes") != null
                    && TestBackend.state(uid).getJSONArray("read_pushes").toString().contains("\"" + id + "\"");
        } catch (Exception e) {
            // Rethrown unchecked so read can be used inside until's lambdas.
            throw new RuntimeException(e);
        }
    }

    /** The ACTION_VIEW intent started from the application, or null. */
    Intent outside() {
        // Empties the queue, keeping the last ACTION_VIEW intent it meets.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /** A news push is marked read and its link loads in the screen. */
    @Test
    public void pushIsReadAndItsLinkLoads() {
        WebViewActivity activity = open("pk301");
        final WebView webView = (WebView) activity.findViewById(R.id.webView);
        TestBackend.until(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // The detail's link loads inside the screen itself, carrying the sid and the notice's nid.
        assertEquals("https://app-api.example/sp/notice/detail?sid=499&nid=31", shadowOf(webView).getLastLoadedUrl());
        assertEquals(true, read(uid, "301"));
    }

    /** An SNS push (contents type 3) is marked read and its link opens outside the app. */
    @Test
    public void snsPushOpensOutside() {
        open("pk303");
        TestBackend.until(() -> read(uid, "303"));
        // Either a toast or an outside intent ends the wait; the next line requires that no toast
        // was shown.
        TestBackend.until(() -> ShadowToast.getLatestToast() != null || outside() != null);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The SNS link is handed to an ACTION_VIEW intent instead of the screen's web view.
        assertEquals("https://www.example.com/sns/33", outside().getDataString());
        assertEquals(true, read(uid, "303"));
    }
}
