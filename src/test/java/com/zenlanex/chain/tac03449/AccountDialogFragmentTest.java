/*
 * Drives the account registration dialog inside a real MainActivity under Robolectric and checks
 * what reaches the test backend, SharedData and the toasts. show() builds the dialog with a shop
 * id and field labels as fragment arguments, then waits until its question list has the expected
 * number of rows. selectShop and ready fill in the fields the checks require. Every step that
 * touches the network is followed by TestBackend.until, so queued callbacks have run before the
 * assertions. The last test calls UserSegmentApi directly with the fragment as its target, to see
 * both its success and refusal paths land in the dialog.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlanex.chain.tac03449.api.UserSegmentApi;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.fragment.AccountDialogFragment;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J10 AccountDialogFragment and UserSegmentApi's callbacks, on the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogFragmentTest {

    /** The registration dialog shown in MainActivity, its questions loaded. */
    static AccountDialogFragment show() {
        // Uses the app's main shop id from resources; five is the number of question rows that
        // shop's form is expected to render.
        return show(RuntimeEnvironment.getApplication().getString(R.string.shop_main_id), 5);
    }

    /** The registration dialog for the shop shown in MainActivity, once its rows of questions are there. */
    static AccountDialogFragment show(String shopId, final int rows) {
        // The menu action gives the dialog a real FragmentActivity host, and setup() takes that
        // activity through create, start and resume before the dialog is shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(MainActivity.ACTION, MainActivity.ACTION_MENU);
        MainActivity host = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        final AccountDialogFragment fragment = new AccountDialogFragment();
        // The labels passed here are the ones the dialog displays; the first test reads the name
        // label back to check this.
        Bundle args = new Bundle();
        args.putString("shopId", shopId);
        args.putString("name", "氏名");
        args.putString("kana", "氏名(カナ)");
        args.putString("birthday", "生年月日");
        fragment.setArguments(args);
        fragment.show(host.getSupportFragmentManager(), "account");
        // Waiting on the row count, and not just on the dialog, ensures the question data has
        // arrived and the list has been laid out; a wrong rows value keeps this condition false.
        TestBackend.until(() -> fragment.getDialog() != null
                && ((ListView) fragment.getDialog().findViewById(R.id.profileQuestionList)).getChildCount() == rows);
        return fragment;
    }

    static TextView view(AccountDialogFragment fragment, int id) {
        return (TextView) fragment.getDialog().findViewById(id);
    }

    static void selectShop(AccountDialogFragment fragment) {
        ListView list = fragment.getDialog().findViewById(R.id.profileQuestionList);
        ((Spinner) list.getChildAt(1).findViewById(R.id.profileQuestionSelectSpinner)).setSelection(3);
        // The condition is already true, so this call exists only for the processing
        // TestBackend.until does before it checks, which lets the selection be handled before the
        // caller goes on.
        TestBackend.until(() -> true);
    }

    @Test
    public void registersTheFormAndAnswersThroughTheDialog() throws Exception {
        final AccountDialogFragment fragment = show();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("氏名", view(fragment, R.id.label_name).getText());
        assertEquals("この機能をご利用頂くにはメールアドレス/パスワードを必ずご登録ください。", view(fragment, R.id.explain_text).getText());
        // The terms show in place of the form, and back brings the form again.
        WebView terms = fragment.getDialog().findViewById(R.id.webViewkiyaku);
        // The terms page is loaded up front, when the dialog is created, before the terms link is
        // ever tapped.
        assertEquals("https://app-service.example/sp/info/rule?sid=499", shadowOf(terms).getLastLoadedUrl());
        // Tapping the text beside the checkbox swaps the form for the web view and hides the
        // register button, so nothing can be submitted while the terms are showing.
        view(fragment, R.id.checkBox_text).performClick();
        assertEquals(View.VISIBLE, terms.getVisibility());
        assertEquals(View.GONE, view(fragment, R.id.create_button).getVisibility());
        view(fragment, R.id.return_button).performClick();
        assertEquals(View.GONE, terms.getVisibility());

        // The text typed here is what the backend must hold after the send; name, kana and phone
        // are compared field by field below.
        view(fragment, R.id.name).setText("佐藤 一郎");
        view(fragment, R.id.kana).setText("サトウイチロウ");
        view(fragment, R.id.telText).setText("0451112222");
        selectShop(fragment);
        ((CheckBox) fragment.getDialog().findViewById(R.id.confirm_terms_checkBox)).setChecked(true);
        // A single click must both send and, on success, dismiss the dialog, so isAdded turning
        // false marks the end of the round trip.
        view(fragment, R.id.create_button).performClick();
        TestBackend.until(() -> !fragment.isAdded());
        assertEquals(context.getString(R.string.msg_regist_complete), ShadowToast.getTextOfLatestToast());
        // The name is also kept locally in SharedData, and the device UUID from SharedData is the
        // key of the backend record read next.
        assertEquals("佐藤 一郎", SharedData.getName(context));
        JSONObject user = TestBackend.state(SharedData.getUUID(context));
        assertEquals("佐藤 一郎", user.getString("name"));
        assertEquals("サトウイチロウ", user.getString("kana"));
        assertEquals("0451112222", user.getString("tel"));
        // Answers are stored per question id as arrays of strings, so even a single select becomes
        // a one-element array.
        assertEquals("[\"3\"]", user.getJSONObject("answers").getJSONArray("102").toString());
    }

    @Test
    public void termsKatakanaAndRequiredAnswersAreChecked() throws Exception {
        AccountDialogFragment fragment = show();
        Context context = RuntimeEnvironment.getApplication();
        TextView button = view(fragment, R.id.create_button);
        view(fragment, R.id.kana).setText("さとう");
        button.performClick();
        assertEquals(context.getString(R.string.msg_check_error), ShadowToast.getTextOfLatestToast());
        ((CheckBox) fragment.getDialog().findViewById(R.id.confirm_terms_checkBox)).setChecked(true);
        button.performClick();
        assertEquals("氏名(カナ)にはカタカナを入力してください", ShadowToast.getTextOfLatestToast());
        view(fragment, R.id.kana).setText("サトウ");
        button.performClick();
        // The message ends in a newline, so an exact match has to include it.
        assertEquals("よく行く店舗を選択してください。\n", ShadowToast.getTextOfLatestToast());
        // A rejected click leaves the button enabled and sends nothing, which is why the backend
        // record still has no name.
        assertTrue(button.isEnabled());
        assertFalse(TestBackend.state(SharedData.getUUID(context)).has("name"));
    }

    /** Fills what the checks ask for (kana, the required select, the terms) and returns the register button. */
    static TextView ready(AccountDialogFragment fragment) {
        // The name field is left as it is; these three inputs are the only ones the checks stop
        // on.
        view(fragment, R.id.kana).setText("サトウ");
        selectShop(fragment);
        ((CheckBox) fragment.getDialog().findViewById(R.id.confirm_terms_checkBox)).setChecked(true);
        return view(fragment, R.id.create_button);
    }

    @Test
    public void questionsAreTheGivenShopsAndAnUnknownKindIsAnEmptyRow() throws Exception {
        // The shop's two questions: the second, of a kind the app doesn't know, is an empty row.
        AccountDialogFragment fragment = show("501", 2);
        ListView list = fragment.getDialog().findViewById(R.id.profileQuestionList);
        assertEquals("新宿店のご利用目的", ((TextView) list.getChildAt(0).findViewById(R.id.questionTitle)).getText());
        // The row of the unknown kind has no title view and zero height, so it takes up no space
        // in the list.
        assertNull(list.getChildAt(1).findViewById(R.id.questionTitle));
        assertEquals(0, list.getChildAt(1).getHeight());
    }

    @Test
    public void failedSendsTellAndFreeTheButton() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The registration failing (the network down), then the update after it.
        AccountDialogFragment fragment = show();
        final TextView button = ready(fragment);
        // ProfileActivityTest.offline runs the block with the network cut, and the wait ends when
        // the failure path re-enables the button.
        ProfileActivityTest.offline(() -> {
            button.performClick();
            TestBackend.until(() -> button.isEnabled());
        });
        assertEquals(context.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
        // Clearing the toasts and idling the main looper stops the earlier error from satisfying
        // the next assertion.
        ShadowToast.reset();
        ShadowLooper.idleMainLooper();
        // Now online, the click goes out and the backend receives the name. The answer is then
        // awaited with the network cut, so the error toast and the still-open dialog show how that
        // failure is reported.
        button.performClick();
        ProfileActivityTest.received(SharedData.getUUID(context), "name");
        ProfileActivityTest.offline(() -> TestBackend.until(() -> button.isEnabled()));
        assertEquals(context.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.isAdded());

        // A shop the server doesn't know: the update is refused.
        final TextView unknown = ready(show("999", 5));
        unknown.performClick();
        TestBackend.until(() -> unknown.isEnabled());
        // This time the latest toast is a fixed update-failure text rather than msg_error, and the
        // button is re-enabled in the same way.
        assertEquals("更新に失敗", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void segmentApiAnswersTheDialog() throws Exception {
        final AccountDialogFragment fragment = show();
        Context context = RuntimeEnvironment.getApplication();
        // An array lets the anonymous listener set the flag; it must stay false, because no call
        // in this test fails at the network level.
        final boolean[] networkError = {false};
        UserSegmentApi.ApiListener listener = new UserSegmentApi.ApiListener() {
            public void onError() { networkError[0] = true; }
        };
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("gender", "1"));
        params.add(new BasicNameValuePair("birthday", "1970-03-03"));
        // The fragment receives the result: on success it shows the completion toast and is
        // dismissed, as the wait on isAdded confirms.
        UserSegmentApi api = new UserSegmentApi(fragment, null, "499", listener);
        // Gender and birthday are sent as name-value pairs and appear on the backend record as the
        // same strings.
        api.setParam(params);
        api.load();
        TestBackend.until(() -> !fragment.isAdded());
        assertEquals(context.getString(R.string.msg_regist_complete), ShadowToast.getTextOfLatestToast());
        JSONObject user = TestBackend.state(SharedData.getUUID(context));
        assertEquals("1970-03-03", user.getString("birthday"));
        assertEquals("1", user.getString("gender"));

        // A refused call (801, an unknown shop) shows the server's message, then the error.
        final AccountDialogFragment again = show();
        // The button is disabled first, so the test can see the refusal path enable it again.
        view(again, R.id.create_button).setEnabled(false);
        new UserSegmentApi(again, null, "999", listener).load();
        // Three toasts in total: the first dialog's completion, then the server's message, then
        // msg_error.
        TestBackend.until(() -> ShadowToast.shownToastCount() == 3);
        assertTrue(ShadowToast.showedToast("店舗が見つかりません"));
        assertEquals(context.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
        assertTrue(view(again, R.id.create_button).isEnabled());
        // A refusal keeps the dialog open and does not count as a network error, so onError is
        // never called.
        assertTrue(again.isAdded());
        assertFalse(networkError[0]);
    }
}
