/*
 * Sends the stamp page's custom-scheme links straight to WebViewActivity's WebViewClient and
 * checks both the page's answer and the backend card. link clears the last evaluated JavaScript,
 * the last loaded URL and the toast count, so that its wait only sees this link's effect. Then
 * js(), loaded() and card() read what changed. setUp opens the card with the extras MainActivity's
 * ACTION_STAMP uses, and the asserts compare against the stampPage and ticketPage URLs. The scan
 * links start a scanner for a result, and the test hands the result back itself.
 */
package com.zenlanex.chain.tac03449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.google.zxing.client.android.Intents;
import com.zenlanex.chain.tac03449.common.SharedData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** J18 stamp-card actions: the stamp page's links to WebViewActivity's MyWebViewClient. */
@RunWith(RobolectricTestRunner.class)
public class StampCardTest {

    /**
     * JUnit builds a new instance for each test, so these fields, and the uid inside the URLs, are
     * read again for every test.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final String uid = SharedData.getUUID(app);
    final String stampPage = "https://menu-app.example/sp/stamp?uid=" + uid + "&sid=499&seq=";
    final String ticketPage = "https://menu-app.example/sp/stamp/complete?uid=" + uid + "&sid=499&seq=";
    WebViewActivity activity;
    WebView webView;

    /** The stamp card as MainActivity ACTION_STAMP opens it. */
    @Before
    public void openStampCard() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("shop_id", "499")
                .putExtra("model_type", "chain").putExtra("mode", "stamp");
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.webView);
        // Mode "stamp" with shop 499 makes the screen load the stamp page for this uid.
        assertEquals(stampPage, shadowOf(webView).getLastLoadedUrl());
    }

    /** Hands the page's link to the screen's client and waits for the answer: JS run, a page loaded or a toast. */
    void link(String url) {
        webView.evaluateJavascript("", null);
        webView.loadUrl("about:blank");
        final int toasts = ShadowToast.shownToastCount();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        // An action answers in one of three ways, so the wait ends on whichever happens first.
        TestBackend.until(() -> !js().isEmpty() || !loaded().equals("about:blank") || ShadowToast.shownToastCount() > toasts);
    }

    String js() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    String loaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    JSONObject card() throws Exception {
        return TestBackend.state(uid);
    }

    @Test
    public void actionsChangeTheCardAndAnswerThePage() throws Exception {
        // Uri.encode escapes the space and the "&" in the memo, so the whole memo reaches the
        // client as one query value.
        link("registmemo:?memo=" + Uri.encode("次回は カット&カラー"));
        assertEquals("onRegistMemo();", js());
        assertEquals("次回は カット&カラー", card().getJSONObject("memos").getString("1"));
        link("registnextdate:?date=2025-04-01");
        assertEquals("onRegistNextDate();", js());
        assertEquals("2025-04-01", card().getJSONObject("next_dates").getString("1"));
        // Deleting the date answers with the same callback that registering it does.
        link("deletenextdate:");
        assertEquals("onRegistNextDate();", js());
        assertFalse(card().getJSONObject("next_dates").has("1"));

        TestBackend.set("uid=" + uid + "&stamps=" + Uri.encode("{\"1\":12}"));
        link("ticket:");
        assertEquals(ticketPage, loaded());
        assertEquals(2, card().getJSONObject("stamps").getInt("1"));
        assertEquals("1", card().getJSONArray("tickets").getJSONObject(0).getString("complete_id"));
        // Code 5555 is accepted here, while 9999 is refused in the next test.
        link("usestamp:?complete_id=1&code=5555");
        assertEquals(ticketPage, loaded());
        assertEquals(true, card().getJSONArray("tickets").getJSONObject(0).getBoolean("used"));
        link("privilegedel:?complete_id=1");
        assertEquals(ticketPage, loaded());
        assertEquals(0, card().getJSONArray("tickets").length());

        // A reset both calls onResetStamp and reloads the stamp page, and the count goes back to
        // 0.
        link("stampreset:");
        assertEquals("onResetStamp();", js());
        assertEquals(stampPage, loaded());
        assertEquals(0, card().getJSONObject("stamps").getInt("1"));
    }

    /** Refused actions: the page gets the error callback or the user a toast, and the card stays. */
    @Test
    public void refusedActionsLeaveTheCard() throws Exception {
        // An empty date gets the page's error callback and a toast, and nothing is stored.
        link("registnextdate:?date=");
        assertEquals("onRegistNextDateError();", js());
        assertEquals(app.getString(R.string.msg_volley_error), ShadowToast.getTextOfLatestToast());

        // With no stamps seeded, the ticket is refused with the shown toast and the page stays
        // blank.
        link("ticket:");
        assertEquals("エラー: 201", ShadowToast.getTextOfLatestToast());
        assertEquals("about:blank", loaded());

        TestBackend.set("uid=" + uid + "&stamps=" + Uri.encode("{\"1\":10}"));
        link("ticket:");
        link("usestamp:?complete_id=1&code=9999");
        assertEquals("認証コードが違います。", ShadowToast.getTextOfLatestToast());
        assertEquals("about:blank", loaded());
        assertEquals(false, card().getJSONArray("tickets").getJSONObject(0).getBoolean("used"));
    }

    /** The page's scan links: the scanner's result goes to /api/stamp/codestamp or /api/point/barcode and back to the page. */
    @Test
    public void scanResultsAnswerThePage() throws Exception {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "uplink-stamp:?type=qrcode&seq=1");
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(StampQRActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner result is handed back by hand through receiveResult, as the capture screen
        // would return it.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "STAMP-QR-499"));
        // A granted stamp reloads the stamp page with the scanned seq appended.
        TestBackend.until(() -> loaded().equals(stampPage + "1"));
        assertEquals(1, card().getJSONObject("stamps").getInt("1"));
        // The daily code again the same day: the user is told, the card stays.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "uplink-stamp:?type=qrcode&seq=1");
        scan = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "STAMP-QR-499"));
        TestBackend.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.msg_error_stamp_not_double), ShadowToast.getTextOfLatestToast());
        assertEquals(1, card().getJSONObject("stamps").getInt("1"));

        // A point barcode reloads the page once and stores the barcode, without changing the
        // stamps.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "barcode:");
        scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PointBarcodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intents.Scan.RESULT, "4901234567894").putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13"));
        TestBackend.until(() -> shadowOf(webView).getReloadInvocations() == 1);
        assertEquals("4901234567894", card().getJSONArray("barcodes").getJSONObject(0).getString("barcode"));
    }
}
