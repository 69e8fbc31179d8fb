/*
 * Robolectric tests of the profile form against TestBackend: the first registration, later
 * editing, input checks, network failures, restore and the terms dialog. The static helpers form
 * one path: start launches ProfileActivity with the extras MenuActivity sends on a first run and
 * waits until the form has been built from the backend's questions; fillAndSubmit fills every
 * field and answer row by position and taps register; register waits for the screen opened next.
 * offline makes HttpUtils' HTTPS requests fail by trusting no certificate, and received polls
 * backend state without running the main looper, so a test can let one request succeed and the
 * next fail. The row positions follow the backend's question order.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.fragment.RuleDialogFragment;
import com.zenlanex.chain.tac03449.util.HttpUtils;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.impl.NoConnectionReuseStrategy;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J8 ProfileActivity, J9 ProfileRegistFragment and RuleDialogFragment, on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /** ProfileActivity started by the intent MenuActivity sends at the first run, its form loaded. */
    static ProfileActivity start() {
        Context context = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so it is created with location access already
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(context, ProfileActivity.class);
        // These labels are the texts the tests read back, such as the kana label.
        intent.putExtra("shopId", context.getString(R.string.shop_main_id));
        intent.putExtra("name", "氏名");
        intent.putExtra("kana", "氏名(カナ)");
        intent.putExtra("birthday", "生年月日");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The register button exists only once the form has been built from the backend, so its
        // presence marks the form as loaded; the failure test relies on its absence.
        TestBackend.until(() -> activity.findViewById(R.id.create_button) != null);
        return activity;
    }

    /** The question row at index: 0 free text, 1 select (required), 2 multi-select, 3 number, 4 date. */
    static View row(ProfileActivity activity, int index) {
        // getChildAt counts laid-out children from the first visible one, so an index matches a
        // question position only while all five rows are laid out without scrolling.
        return ((ListView) activity.findViewById(R.id.profileQuestionList)).getChildAt(index);
    }

    static TextView text(View parent, int id) {
        return (TextView) parent.findViewById(id);
    }

    /** Fills the form and answers every question kind, then taps the register button. */
    static void fillAndSubmit(ProfileActivity activity) {
        text(activity.getWindow().getDecorView(), R.id.name).setText("山田 花子");
        ((EditText) activity.findViewById(R.id.kana)).setText("ヤマダハナコ");
        ((EditText) activity.findViewById(R.id.telText)).setText("0312345678");
        ((DatePicker) activity.findViewById(R.id.birthdate_datePicker)).updateDate(1985, 4, 20);
        ((Spinner) activity.findViewById(R.id.gender_spinner)).setSelection(2);
        text(row(activity, 0), R.id.profileQuestionFreeWord).setText("はな");
        ((Spinner) row(activity, 1).findViewById(R.id.profileQuestionSelectSpinner)).setSelection(2);
        // Tapping the multi-select opens a choice dialog; items 0 and 2 are checked and confirmed,
        // sent as ids "11" and "13" and shown later as "和食, 中華".
        row(activity, 2).findViewById(R.id.profileQuestionMultiSelectListView).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choices).clickOnItem(0);
        shadowOf(choices).clickOnItem(2);
        choices.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The number answer reaches the backend as "4".
        text(row(activity, 3), R.id.profileQuestionNumber).setText("4");
        ((DatePicker) row(activity, 4).findViewById(R.id.datePicker)).updateDate(2000, 6, 9);
        // The condition holds at once; the call is kept for the main-looper work until runs, which
        // settles the dialog and fields before the tap.
        TestBackend.until(() -> true);
        activity.findViewById(R.id.create_button).performClick();
    }

    /**
     * Runs the step, until its failure is shown, with every new connection of HttpUtils' client failing, as with the
     * network down. From then on the client keeps no connection for a later request.
     */
    static void offline(Runnable step) throws Exception {
        // The private static client is reached by reflection, so every request HttpUtils sends
        // goes through the changes below.
        Field field = HttpUtils.class.getDeclaredField("client");
        field.setAccessible(true);
        AsyncHttpClient client = (AsyncHttpClient) field.get(null);
        ((DefaultHttpClient) client.getHttpClient()).setReuseStrategy(NoConnectionReuseStrategy.INSTANCE);
        client.getHttpClient().getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
        // A key store loaded empty trusts no certificate, so every new TLS handshake fails the way
        // a lost network fails a request.
        KeyStore none = KeyStore.getInstance(KeyStore.getDefaultType());
        none.load(null, null);
        client.setSSLSocketFactory(new SSLSocketFactory(none));
        try {
            step.run();
        } finally {
            // Only the socket factory is put back; the no-reuse strategy stays set.
            client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
        }
    }

    /** Waits, without running the main looper (so the app's next request isn't sent yet), until the user's state at the backend has the key. */
    static void received(String uid, String key) throws Exception {
        // Ten-second deadline, checked every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!TestBackend.state(uid).has(key)) {
            assertTrue("timed out waiting for the backend", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Runs the first registration and returns the screen it opens next. */
    static Intent register(ProfileActivity activity) {
        fillAndSubmit(activity);
        // A one-slot array lets the lambda keep the intent it saw.
        final Intent[] next = new Intent[1];
        // The intent is assigned inside the condition because getNextStartedActivity removes it
        // from the queue; a second read would get null.
        TestBackend.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstRunRegistersTheAnswersAndOpensTheBenefitIntroduction() throws Exception {
        ProfileActivity activity = start();
        // A first-run form has the new-profile title, the default button text and no cancel
        // button.
        assertEquals(activity.getString(R.string.user_new_profile), activity.getTitle());
        assertEquals(activity.getString(R.string.user_regsit_button_name_default), text(activity.getWindow().getDecorView(), R.id.create_button).getText());
        assertEquals(View.GONE, activity.findViewById(R.id.cancel_button).getVisibility());
        assertEquals("氏名(カナ)", text(activity.getWindow().getDecorView(), R.id.label_kana).getText());
        assertEquals("よく行く店舗", text(row(activity, 1), R.id.questionTitle).getText());
        assertEquals("人", text(row(activity, 3), R.id.numberSuffix).getText());
        // The year spinner comes from the platform's own id; the date-answer row hides it because
        // its answer has no year.
        int year = Resources.getSystem().getIdentifier("year", "id", "android");
        assertEquals(View.GONE, row(activity, 4).findViewById(R.id.datePicker).findViewById(year).getVisibility());
        // Back can't leave the first registration.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back doesn't finish the activity while this first registration is still open.
        assertFalse(activity.isFinishing());

        Intent next = register(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After the first registration, MainActivity is asked for the benefit introduction through
        // the ACTION extra.
        assertEquals(MainActivity.ACTION_INTRODUCE, next.getStringExtra(MainActivity.ACTION));
        assertTrue(activity.isFinishing());
        // Registration clears the start-up flag and stores the name and the talk shop id locally.
        assertFalse(SharedData.isStartUp(activity));
        assertEquals("山田 花子", SharedData.getName(activity));
        assertEquals("501", SharedData.getTalkShopId(activity));
        JSONObject user = TestBackend.state(SharedData.getUUID(activity));
        assertEquals("山田 花子", user.getString("name"));
        assertEquals("ヤマダハナコ", user.getString("kana"));
        assertEquals("0312345678", user.getString("tel"));
        assertEquals("1985-05-20", user.getString("birthday"));
        assertEquals("2", user.getString("gender"));
        // Answers are keyed by question id, each a list of strings: free text, select position,
        // chosen item ids, number, and the date as month and day.
        assertEquals("{\"101\":[\"はな\"],\"102\":[\"2\"],\"103\":[\"11\",\"13\"],\"104\":[\"4\"],\"105\":[\"0709\"]}",
                user.getJSONObject("answers").toString());
    }

    @Test
    public void firstRunOpensTheTalkWhenTheTopMenuSaysSo() throws Exception {
        // With initial_type 6 the first registration opens the talk timeline instead; the finally
        // block puts back the value the other tests expect.
        TestBackend.set("initial_type=6");
        try {
            Intent next = register(start());
            assertEquals(TalkTimelineActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("1", SharedData.getTalkShowTop(RuntimeEnvironment.getApplication()));
        } finally {
            TestBackend.set("initial_type=1");
        }
    }

    @Test
    public void editingShowsTheSavedValuesAndSavesAfterTheConfirmDialog() throws Exception {
        // Only registration clears the start-up flag, so the second start() opens the saved
        // profile for editing.
        register(start());
        final ProfileActivity edit = start();
        View form = edit.getWindow().getDecorView();
        assertEquals(edit.getString(R.string.user_profile), edit.getTitle());
        assertEquals("山田 花子", text(form, R.id.name).getText().toString());
        assertEquals("ヤマダハナコ", text(form, R.id.kana).getText().toString());
        assertEquals("0312345678", text(form, R.id.telText).getText().toString());
        DatePicker birthday = edit.findViewById(R.id.birthdate_datePicker);
        // The stored 1985-05-20 comes back as month 4, counted from 0.
        assertEquals("1985 4 20", birthday.getYear() + " " + birthday.getMonth() + " " + birthday.getDayOfMonth());
        assertEquals(2, ((Spinner) edit.findViewById(R.id.gender_spinner)).getSelectedItemPosition());
        assertEquals("はな", text(row(edit, 0), R.id.profileQuestionFreeWord).getText().toString());
        assertEquals(2, ((Spinner) row(edit, 1).findViewById(R.id.profileQuestionSelectSpinner)).getSelectedItemPosition());
        // The multi-select shows its chosen items joined by a comma and a space.
        assertEquals("和食, 中華", ((Spinner) row(edit, 2).findViewById(R.id.profileQuestionMultiSelectListView)).getSelectedItem());
        assertEquals("4", text(row(edit, 3), R.id.profileQuestionNumber).getText().toString());
        DatePicker date = row(edit, 4).findViewById(R.id.datePicker);
        // Only month and day are compared, because the year of this answer is hidden.
        assertEquals("6 9", date.getMonth() + " " + date.getDayOfMonth());

        // ProfileRegistFragment asks first: cancel sends nothing and frees the button, OK saves.
        text(form, R.id.name).setText("山田 太郎");
        edit.findViewById(R.id.create_button).performClick();
        // The confirm dialog appears asynchronously, so the test waits until it exists and is
        // showing.
        TestBackend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.msg_regist_user), shadowOf(confirm).getTitle());
        assertEquals(edit.getString(R.string.msg_confirm), shadowOf(confirm).getMessage());
        // Cancel sends nothing; running the looper lets the button be enabled again before it is
        // checked.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(edit.findViewById(R.id.create_button).isEnabled());
        edit.findViewById(R.id.create_button).performClick();
        // The cancelled dialog stays the latest one until a new one appears, so the test waits for
        // a different dialog.
        TestBackend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.until(() -> edit.isFinishing());
        // An edit ends with the complete toast and finishing, with no other screen started.
        assertEquals(edit.getString(R.string.msg_regist_complete), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals("山田 太郎", TestBackend.state(SharedData.getUUID(edit)).getString("name"));
        assertEquals("山田 太郎", SharedData.getName(edit));
    }

    @Test
    public void networkFailuresAreToldAndTheFormIsSentAgain() throws Exception {
        // The form's request failing: the loading closes; the screen stays, without a form.
        final Context context = RuntimeEnvironment.getApplication();
        // A one-slot array lets the lambda hand back the activity it built.
        final ProfileActivity[] empty = new ProfileActivity[1];
        offline(() -> {
            // Built without extras; only the failing form request matters here.
            empty[0] = Robolectric.buildActivity(ProfileActivity.class, new Intent(context, ProfileActivity.class)).setup().get();
            // Closing the loading dialog marks the failed form request as handled.
            TestBackend.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        });
        assertNull(empty[0].findViewById(R.id.create_button));

        // The registration failing, then the update after it: each time the error, and the button again.
        final ProfileActivity activity = start();
        final View button = activity.findViewById(R.id.create_button);
        offline(() -> {
            fillAndSubmit(activity);
            // The button coming back marks the failed registration as handled.
            TestBackend.until(() -> button.isEnabled());
        });
        assertEquals("予期せぬエラーが発生しました！", ShadowToast.getTextOfLatestToast());
        // Clearing the toasts means the next check can only pass on a new failure toast.
        ShadowToast.reset();
        ShadowLooper.idleMainLooper();
        button.performClick();
        // This tap's registration succeeds; received waits for the name without running the
        // looper, so the follow-up request goes out only inside offline and fails there.
        received(SharedData.getUUID(activity), "name");
        offline(() -> TestBackend.until(() -> button.isEnabled()));
        assertEquals("予期せぬエラーが発生しました！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The next tap, now online, sends the form again and the screen finishes.
        button.performClick();
        TestBackend.until(() -> activity.isFinishing());
        // The answers sent again reach the backend whole.
        assertEquals("[\"はな\"]", TestBackend.state(SharedData.getUUID(activity)).getJSONObject("answers").getString("101"));
    }

    @Test
    public void katakanaAndRequiredAnswersAreCheckedBeforeSending() throws Exception {
        final ProfileActivity activity = start();
        View button = activity.findViewById(R.id.create_button);
        // Hiragana in the kana field is refused before any request: a toast, and the button stays
        // enabled.
        text(activity.getWindow().getDecorView(), R.id.kana).setText("やまだ");
        button.performClick();
        assertEquals("氏名(カナ)にはカタカナを入力してください",
                ShadowToast.getTextOfLatestToast());
        assertTrue(button.isEnabled());

        // The required select left on "please select": an alert with only the cancel button.
        text(activity.getWindow().getDecorView(), R.id.kana).setText("ヤマダ");
        button.performClick();
        TestBackend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_require), shadowOf(alert).getTitle());
        // The message names each unanswered required question by its title, one per line.
        assertEquals("よく行く店舗を選択してください。\n", shadowOf(alert).getMessage());
        // Only the cancel button is visible on this alert.
        assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(button.isEnabled());
        // Nothing was sent: the backend holds no name for this user.
        assertFalse(TestBackend.state(SharedData.getUUID(activity)).has("name"));
    }

    @Test
    public void restoreCancelAndTheTermsDialog() throws Exception {
        // A fresh start is a first run, where the restore button is shown.
        ProfileActivity first = start();
        first.findViewById(R.id.restore_button).performClick();
        assertEquals("ACTION_RESTORE", shadowOf(first).getNextStartedActivity().getStringExtra(MainActivity.ACTION));

        // The terms: RuleDialogFragment shows the rule page; an SSL error is told and, OK or cancel, never loaded; back closes it.
        first.findViewById(R.id.checkBox_text).performClick();
        TestBackend.until(() -> !first.getSupportFragmentManager().getFragments().isEmpty());
        Fragment rule = first.getSupportFragmentManager().getFragments().get(0);
        assertTrue(rule instanceof RuleDialogFragment);
        // The terms dialog's web view loads the rule page with the main shop's sid.
        WebView page = ((RuleDialogFragment) rule).getDialog().findViewById(R.id.webViewkiyaku);
        assertEquals("https://coupon-service.example/sp/info/rule?sid=499", shadowOf(page).getLastLoadedUrl());
        View back = ((RuleDialogFragment) rule).getDialog().findViewById(R.id.return_button);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Finishing the page load makes the back button visible.
        client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, back.getVisibility());
        final String[] chosen = {""};
        // Records every handler call, so both the choice and the order can be checked.
        SslErrorHandler handler = new SslErrorHandler() {
            public void proceed() { chosen[0] += "proceed "; }
            public void cancel() { chosen[0] += "cancel "; }
        };
        // Called with a null error; the alert shows the app's own SSL message.
        client.onReceivedSslError(page, handler, null);
        assertEquals(first.getString(R.string.msg_ssl_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        client.onReceivedSslError(page, handler, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Both OK and cancel on the SSL alert end in cancel; proceed is never called.
        assertEquals("cancel cancel ", chosen[0]);
        back.performClick();
        TestBackend.until(() -> first.getSupportFragmentManager().getFragments().isEmpty());

        // Editing later: data hand-over info and cancel.
        SharedData.setStartUp(first, false);
        ProfileActivity edit = start();
        edit.findViewById(R.id.restore_info_button).performClick();
        assertEquals("ACTION_RESTORE_INFO", shadowOf(edit).getNextStartedActivity().getStringExtra(MainActivity.ACTION));
        edit.findViewById(R.id.cancel_button).performClick();
        assertTrue(edit.isFinishing());
        // getProfileYet stays true after the edit is cancelled.
        assertTrue(SharedData.getProfileYet(edit));
    }
}
