/*
 * Launcher-start tests that run under Robolectric against TestBackend, which holds each user's
 * state by uid and is seeded with query strings through TestBackend.set. The helpers launch, next
 * and start follow the real chain: the launcher intent opens the splash activity, the splash
 * activity starts MenuActivity and finishes, and the returned intent is then built into a live
 * activity. Each test reads back both the backend's JSON and SharedData to check what the start
 * recorded. The rate-dialog test runs the same seeded launch three times and resets the dialog
 * shadow between rounds.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.zenlanex.chain.tac03449.common.SharedData;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J1, the start (the README's start command): the launcher registers the user and opens the top screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Launches the app as the launcher does: its MAIN/LAUNCHER activity, through that intent. */
    static Activity launch(Context context) throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity", launcher);
        // The component's class name is resolved reflectively, so the test follows whatever the
        // manifest declares; asSubclass throws ClassCastException if that class is not an
        // Activity.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so any work the splash
        // screen starts in those callbacks is already running when it is returned.
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    /** The next activity the given one starts, waiting for the backend. */
    static Intent next(final Activity activity) {
        // A one-element array is used because a lambda cannot assign a local variable; each
        // evaluation of the condition stores its result here, so once until returns, the slot
        // holds the intent that made the condition true.
        final Intent[] started = new Intent[1];
        TestBackend.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The user's state at the backend, for conditions. */
    static JSONObject user(String uid) {
        // The checked exception is wrapped so that this method can be called inside until's
        // lambdas, as rateDialogAnswers does.
        try {
            return TestBackend.state(uid);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Launches the app and shows the top screen it opens. */
    static MenuActivity start(Context context) throws Exception {
        Activity splash = launch(context);
        Intent menu = next(splash);
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // The splash screen must finish after it hands over, so Back cannot return to it.
        assertTrue(splash.isFinishing());
        // The same intent the splash screen sent is used here, so MenuActivity gets exactly the
        // extras the start produced.
        return Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
    }

    @Test
    public void startRegistersUserAndShowsMenu() throws Exception {
        MenuActivity menu = start(context);

        String uid = SharedData.getUUID(context);
        JSONObject user = TestBackend.state(uid);
        assertEquals(uid, user.getString("uid"));
        // A first launch must leave starts at 1 on both sides: at the backend here, and locally
        // through SharedData.getStarted.
        assertEquals(1, user.getInt("starts"));
        assertEquals("499", user.getString("msid"));
        assertEquals(1, SharedData.getStarted(context));
        // The introduce key is derived from the backend's user_id with a "K" prefix; for example,
        // a user_id of 12 must give "K12".
        assertEquals("K" + user.getString("user_id"), SharedData.getIntroduceKey(context));

        WebView top = (WebView) menu.findViewById(R.id.webViewTop);
        // Only the prefix is compared, so query parameters appended after uid do not break the
        // check.
        assertTrue(shadowOf(top).getLastLoadedUrl().startsWith("https://app-server.example/sp/top-menu?sid=499&uid=" + uid));
        // first run: the profile form with the field titles
        Intent profile = shadowOf(menu).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("お名前", profile.getStringExtra("name"));
        assertEquals("499", profile.getStringExtra("shopId"));
        final ProfileActivity form = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        // The form's create button is polled for rather than read at once, so the form has
        // finished building before the test ends.
        TestBackend.until(() -> form.findViewById(R.id.create_button) != null);
    }

    /** The start goes on to the top screen when the registration fails, or when the rate question is dismissed. */
    @Test
    public void startGoesOnAfterAFailureOrADismissedQuestion() throws Exception {
        // The first launch runs inside StampTest.offline, which is the registration-failure case;
        // the checked exception from launch is wrapped because the block cannot throw it.
        StampTest.offline(() -> {
            try {
                assertEquals(MenuActivity.class.getName(), next(launch(context)).getComponent().getClassName());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Seeding starts=2 with judge=0 is the state in which the rate question appears on the
        // next launch.
        TestBackend.set("uid=" + SharedData.getUUID(context) + "&starts=2&judge=0&judge_starts=0");
        Activity splash = launch(context);
        TestBackend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // cancel() dismisses without pressing any button, so this covers the dismissal path rather
        // than an answer.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertEquals(MenuActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    /** The rate dialog after enough starts: each button sends its judge and goes on to the menu. */
    @Test
    public void rateDialogAnswers() throws Exception {
        final String uid = SharedData.getUUID(context);
        // The order fixes the judge sent: i=0, BUTTON_POSITIVE, gives 3 - 0 = 3; NEUTRAL gives 2;
        // i=2, BUTTON_NEGATIVE, gives 1.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE};
        for (int i = 0; i < buttons.length; i++) {
            // The state is seeded again on every round because the previous answer has stored a
            // judge, and with a judge stored the question would not appear.
            TestBackend.set("uid=" + uid + "&starts=2&judge=0&judge_starts=0");
            Activity splash = launch(context);
            TestBackend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("いつもご利用ありがとうございます。このアプリを評価してください", shadowOf(dialog).getMessage().toString());
            // Until a button is pressed, the splash screen must not have started the menu.
            assertNull(shadowOf(splash).peekNextStartedActivity());
            dialog.getButton(buttons[i]).performClick();
            // Idling runs the tasks the click posted to the main looper, so the menu start is
            // visible on the next line.
            ShadowLooper.idleMainLooper();
            assertEquals(MenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            final int judge = 3 - i;
            TestBackend.until(() -> user(uid).optInt("judge") == judge);
            // Clearing the shadow makes the next round's until wait for a new dialog instead of
            // seeing this one; the final assertNull also relies on this.
            ShadowAlertDialog.reset();
            // Only judge 1, the BUTTON_NEGATIVE round, schedules the store intent, and it is
            // released by idling the looper two seconds ahead.
            if (judge == 1) {
                // "rate" opens the store a little later
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                assertEquals("market://details?id=" + context.getPackageName(), shadowOf(splash).getNextStartedActivity().getDataString());
            }
        }
        // once rated, never asked again
        TestBackend.set("uid=" + uid + "&starts=10");
        // next() waits until the menu has started, so by then any dialog would have been created.
        next(launch(context));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
