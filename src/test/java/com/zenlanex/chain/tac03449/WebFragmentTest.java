/*
 * Drives WebFragment's link handling by calling its WebViewClient's shouldOverrideUrlLoading
 * directly with custom-scheme URLs. Each test then checks the intents, dialogs, toasts, stored
 * settings and backend state a link leaves. Every test starts from a reset backend and a fresh
 * MainActivity showing the information page. The launch's own started activities are drained
 * first, so later checks see only what a link started. Links whose work needs a backend reply are
 * followed by until rather than a single looper idle.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.fragment.DataRestoreDialogFragment;
import com.zenlanex.chain.tac03449.fragment.RuleDialogFragment;
import com.zenlanex.chain.tac03449.fragment.WebFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J6 (WebFragment's links), J11 (data restore dialog) and the terms dialog, on MainActivity's settings pages. */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    /**
     * All set anew by setUp before every test. client is the WebViewClient the fragment installed
     * on webView, and every link is fed to it.
     */
    private Application app;
    private String uid;
    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The start-up flag is cleared before MainActivity is built; the restore test later checks
        // that it is still false after a restore.
        SharedData.setStartUp(app, false);
        uid = SharedData.getUUID(app);
        // Clears the backend so favorites and other per-uid state from an earlier test cannot
        // carry over; the favorites checks rely on starting from none.
        TestBackend.call("POST", "/stub/reset");
        Intent intent = new Intent(app, MainActivity.class).putExtra("ACTION", "ACTION_INFORMATION");
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The ACTION_INFORMATION launch must leave a WebFragment in the content container, or this
        // cast fails.
        webView = ((WebFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content)).getWebView();
        client = shadowOf(webView).getWebViewClient();
        // The empty loop pops every activity the launch itself started until none is left.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    /**
     * Fails unless the client consumes the link, then idles the main looper once so posted work
     * runs, and returns the next started intent or null. It does not wait for the backend, so
     * links that need a reply are checked afterwards with until.
     */
    private Intent tap(String link) {
        assertTrue(link, client.shouldOverrideUrlLoading(webView, link));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The cast assumes the latest dialog is an AlertDialog. The idle then runs whatever the
     * positive button posted.
     */
    private void okLatestDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachLinkDoesItsWork() throws Exception {
        // profile: the form's titles from the backend, then the profile screen.
        assertTrue(client.shouldOverrideUrlLoading(webView, "profile:"));
        // A one-slot array lets the lambda store the intent it finds, because a lambda can only
        // capture effectively final locals. tap is not used, because the profile intent comes only
        // after the backend answers, so a single idle would see null.
        Intent[] profile = new Intent[1];
        TestBackend.until(() -> (profile[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ProfileActivity.class.getName(), profile[0].getComponent().getClassName());
        assertEquals("氏名", profile[0].getStringExtra("name"));
        assertEquals("生年月日", profile[0].getStringExtra("birthday"));

        assertEquals("501", tap("branchshop://?shop_id=501").getStringExtra("shop_id"));
        assertEquals("502", tap("shoppage://?shop_id=502").getStringExtra("shop_id"));
        // An empty shop_id starts nothing.
        assertNull(tap("shoppage://?shop_id="));
        assertEquals(Intent.ACTION_SENDTO, tap("mailto:info@example.com").getAction());
        // With no mail app the link does nothing, and the screen stays.
        shadowOf(app).checkActivities(true);
        assertNull(tap("mailto:info@example.com"));
        assertFalse(activity.isFinishing());
        // Turned back off so the remaining links can start their intents.
        shadowOf(app).checkActivities(false);
        // A plain web link is handed on unchanged as the intent's data.
        assertEquals("https://www.example.com/x", tap("https://www.example.com/x").getDataString());

        // favoriteadd: asks, then adds or removes the shop and reloads the page.
        assertNull(tap("favoriteadd://?shop_id=501&act=0"));
        assertEquals("お気に入り登録", shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        okLatestDialog();
        // Reload counts add up over the test: 1 after the add, 2 after the remove below.
        TestBackend.until(() -> shadowOf(webView).getReloadInvocations() == 1);
        assertEquals("501", TestBackend.state(uid).getJSONArray("favorites").getString(0));
        tap("favoriteadd://?shop_id=501&act=1");
        assertEquals("お気に入り解除", shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        okLatestDialog();
        TestBackend.until(() -> shadowOf(webView).getReloadInvocations() == 2);
        assertEquals(0, TestBackend.state(uid).getJSONArray("favorites").length());

        // setting: notification is saved and sent; location asks for the permission; others share.
        tap("setting://?key=notification&value=0");
        TestBackend.until(() -> "登録が完了しました。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SharedData.getPush(app));
        assertFalse(TestBackend.state(uid).getBoolean("push"));
        // The location switch is stored at once with no wait, and a fine-location permission
        // request follows.
        tap("setting://?key=location&value=1");
        assertTrue(SharedData.getLocation(app));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Other keys share: twitter starts an intent whose data is the tweet address with a text
        // query.
        assertTrue(tap("setting://?key=twitter").getDataString().startsWith("https://twitter.com/intent/tweet?text="));

        tap("handover:");
        // handover starts no activity; it loads the handover page into the same WebView with this
        // device's uid.
        assertEquals("https://app-api.example/sp/setting/handover?uid=" + uid + "&sid=499", shadowOf(webView).getLastLoadedUrl());
        // The client catches this address rather than loading it, and sets the use-setting flag.
        tap("https://app-api.example/sp/setting/use-setting?sid=499");
        assertTrue(SharedData.isUseSetting(app));

        tap("uplink-browser://copy?code=AB12CD");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The code from the link's query becomes the clipboard's first item.
        assertEquals("AB12CD", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // restore-cancel: goes back in the page, or closes the screen.
        shadowOf(webView).setCanGoBack(true);
        // With history, restore-cancel goes back once; without it (below), it finishes the
        // activity.
        tap("restore-cancel:");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        tap("restore-cancel:");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoreDoChecksThenRestoresByMemberIdAndPin() throws Exception {
        // Seeds an old device's account with a PIN and a profile. The backend assigns its user_id,
        // which is read back on the next line.
        TestBackend.set("uid=old-device&exchange_code=PIN4321&name=Taro&mail=taro@example.com");
        String userId = TestBackend.state("old-device").getString("user_id");
        tap("restore-do://?user_id=&code=&agree=false");
        // All three missing inputs are reported together, one per line, and the toast is there
        // without any wait for the backend.
        assertEquals("会員IDを入力してください。\nPINを入力してください。\n利用規約に同意するにチェックを入れてください。", ShadowToast.getTextOfLatestToast());
        tap("restore-do://?user_id=" + userId + "&code=WRONG&agree=true");
        TestBackend.until(() -> "会員IDまたはPINが違います。".equals(ShadowToast.getTextOfLatestToast()));
        // Called directly instead of through tap, because MenuActivity is started only after the
        // backend accepts the ID and PIN.
        assertTrue(client.shouldOverrideUrlLoading(webView, "restore-do://?user_id=" + userId + "&code=PIN4321&agree=true"));
        Intent[] menu = new Intent[1];
        TestBackend.until(() -> (menu[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(MenuActivity.class.getName(), menu[0].getComponent().getClassName());
        assertEquals("アカウントを復元しました。", ShadowToast.getTextOfLatestToast());
        assertFalse(SharedData.isStartUp(app));
        JSONObject restored = TestBackend.state(uid);
        // The current device's backend record now carries the old account's user_id and name.
        assertEquals(userId, restored.getString("user_id"));
        assertEquals("Taro", restored.getString("name"));
    }

    @Test
    public void restoreDialogRestoresByCodeAndResendsThePassword() throws Exception {
        // Seeds the account that code AB12CD belongs to; its name, mail and gender are what the
        // restore copies into SharedData.
        TestBackend.set("uid=old-phone&exchange_code=AB12CD&name=Hanako&tel=0311112222&mail=hanako@example.com&birthday=1990-04-01&gender=2");
        tap("restore:");
        // The restore: link shows DataRestoreDialogFragment under the tag dialog.
        DataRestoreDialogFragment restore = (DataRestoreDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        Dialog dialog = restore.getDialog();
        TextView code = (TextView) dialog.findViewById(R.id.code_editText);
        View restoreButton = dialog.findViewById(R.id.restore_button);

        // An empty code is refused here; an unknown one by the backend.
        restoreButton.performClick();
        assertEquals("コードを正しく入力してください。", ShadowToast.getTextOfLatestToast());
        // The reset matters: the unknown-code reply shows the same text as the empty-code refusal.
        // Without it, the wait below would pass on the old toast.
        ShadowToast.reset();
        code.setText("NOPE");
        restoreButton.performClick();
        TestBackend.until(() -> "コードを正しく入力してください。".equals(ShadowToast.getTextOfLatestToast()));
        // The network down: the error.
        StampTest.offline(() -> {
            restoreButton.performClick();
            TestBackend.until(() -> "エラーが発生しました。".equals(ShadowToast.getTextOfLatestToast()));
        });

        // The password re-notice form: an unknown code, then the right one sends the mail.
        dialog.findViewById(R.id.forget_text).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.restore_button2).getVisibility());
        assertEquals(View.GONE, restoreButton.getVisibility());
        dialog.findViewById(R.id.restore_button2).performClick();
        TestBackend.until(() -> "エラーが発生しました。".equals(ShadowToast.getTextOfLatestToast()));
        code.setText("AB12CD");
        dialog.findViewById(R.id.restore_button2).performClick();
        TestBackend.until(() -> "パスワード再通知メールを送信しました。".equals(ShadowToast.getTextOfLatestToast()));
        // The backend counts exactly one password mail for the old account.
        assertEquals(1, TestBackend.state("old-phone").getInt("password_mails"));
        // A successful send switches back to the restore form.
        assertEquals(View.VISIBLE, restoreButton.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.restore_button2).getVisibility());

        // Restore: the profile is saved and the dialog closes.
        restoreButton.performClick();
        // The restore reply is applied asynchronously, so the wait is on the saved name; the other
        // fields are then read directly.
        TestBackend.until(() -> "Hanako".equals(SharedData.getName(app)));
        assertEquals("hanako@example.com", SharedData.getMail(app));
        assertEquals("2", SharedData.getGender(app));
        assertEquals("登録が完了しました。", ShadowToast.getTextOfLatestToast());
        // Idling runs the dialog's dismissal, after which the fragment is gone from the manager.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        // The backend links this device's record to the account it was restored from.
        assertEquals("old-phone", TestBackend.state(uid).getString("restored_from"));
    }

    @Test
    public void ruleLinkShowsTheTerms() {
        tap("rule:");
        // The last RuleDialogFragment found wins; if none was added, rule stays null and the line
        // after the loop throws.
        RuleDialogFragment rule = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RuleDialogFragment) {
                rule = (RuleDialogFragment) fragment;
            }
        }
        Dialog dialog = rule.getDialog();
        WebView terms = (WebView) dialog.findViewById(R.id.webViewkiyaku);
        assertEquals("https://coupon-service.example/sp/info/rule?sid=499", shadowOf(terms).getLastLoadedUrl());
        View back = dialog.findViewById(R.id.return_button);
        // The back button stays hidden until the terms page has finished loading.
        assertEquals(View.GONE, back.getVisibility());

        // A certificate error is told; OK cancels the page, never goes on to it.
        String[] chosen = {""};
        // The SslError passed is null, so the client must show its dialog without reading the
        // error.
        shadowOf(terms).getWebViewClient().onReceivedSslError(terms, new SslErrorHandler() {
            @Override
            public void proceed() {
                chosen[0] += "proceed";
            }

            @Override
            public void cancel() {
                chosen[0] += "cancel";
            }
        }, null);
        okLatestDialog();
        assertEquals("cancel", chosen[0]);

        // Finishing the page reveals the back button. Pressing it removes the dialog fragment once
        // the looper idles.
        shadowOf(terms).getWebViewClient().onPageFinished(terms, "https://coupon-service.example/sp/info/rule?sid=499");
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rule.isAdded());
    }
}
