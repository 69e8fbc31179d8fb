/*
 * shouldOverrideUrlLoading is the dispatch point: it matches the link's scheme prefix, reads the
 * parameters from the rewritten URI and calls the matching API or scanner with WebViewActivity's
 * shared RequestQueue rq and its shopId. Returning true keeps the WebView from trying to load a
 * custom link itself. onPageFinished copies the page title to the activity. TicketUseApi is given
 * this client rather than the activity and reports back through ticketUseResult.
 */
package com.zenlanex.chain.tac03449;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlanex.chain.tac03449.api.StampRegistMemo;
import com.zenlanex.chain.tac03449.api.StampRegistNextDate;
import com.zenlanex.chain.tac03449.api.StampResetApi;
import com.zenlanex.chain.tac03449.api.TicketLoadApi;
import com.zenlanex.chain.tac03449.api.TicketUseApi;
import com.zenlanex.chain.tac03449.common.SharedData;

/**
 * WebViewClient of WebViewActivity. The stamp-card pages ask for each action through a link
 * "name:?param=value" named after the API's action; the API answers the page through
 * WebViewActivity.execJS or reloads it. http(s) links stay in the WebView, other links go to
 * the app that handles them.
 */
public class MyWebViewClient extends WebViewClient {

    /**
     * Set in the constructor; every branch reads rq, shopId or stampSeq from it.
     */
    public WebViewActivity activity = null;

    public MyWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // "name:?p=v" is an opaque URI; with ":/" it becomes hierarchical, so its query can be read.
        Uri uri = Uri.parse(url.replaceFirst(":", ":/"));

        // Prefixes are tested in order, and each link builds a new API object.
        if (url.startsWith("registmemo:")) {
            // メモ登録
            new StampRegistMemo(activity, activity.rq, activity.shopId, uri.getQueryParameter("memo")).registMemo();
        } else if (url.startsWith("registnextdate:")) {
            // 次回来店日登録
            new StampRegistNextDate(activity, activity.rq, activity.shopId, uri.getQueryParameter("date")).registNextDate();
        } else if (url.startsWith("deletenextdate:")) {
            // 次回来店日削除
            new StampRegistNextDate(activity, activity.rq, activity.shopId, null).deleteNextDate();
        } else if (url.startsWith("stampreset:")) {
            // スタンプリセット
            new StampResetApi(activity, activity.rq, activity.shopId).resetStamp();
        } else if (url.startsWith("ticket:")) {
            // チケット取得
            new TicketLoadApi(activity, activity.rq, activity.shopId).getTicket();
        } else if (url.startsWith("usestamp:")) {
            // 特典利用
            new TicketUseApi(this, activity.rq, activity.shopId, uri.getQueryParameter("code"))
                    .load("use", uri.getQueryParameter("complete_id"));
        } else if (url.startsWith("privilegedel:")) {
            // 特典削除
            new TicketUseApi(this, activity.rq, activity.shopId, null)
                    .load("delete", uri.getQueryParameter("complete_id"));
        } else if (url.startsWith("uplink-stamp:")) {
            // QRコードでスタンプ取得
            if ("qrcode".equals(uri.getQueryParameter("type"))) {
                // An uplink-stamp link of any other type runs nothing but is still consumed. The
                // sequence is kept both on the activity and through SharedData before the scanner
                // opens.
                activity.stampSeq = uri.getQueryParameter("seq");
                SharedData.setStampSeq(activity.getApplicationContext(), activity.stampSeq);
                activity.scan(1, StampQRActivity.class);
            }
        } else if (url.startsWith("barcode:")) {
            // ポイントバーコード読み取り
            activity.scan(2, PointBarcodeActivity.class);
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            // false lets the WebView load web pages itself.
            return false;
        } else {
            // Any other scheme, e.g. tel: or mailto:, goes to whichever app handles it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            view.getContext().startActivity(intent);
        }
        // Every link that is not http(s) ends here, so the WebView never loads a custom scheme.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every load, so the screen title follows the page's own title.
        activity.setTitle(view.getTitle());
    }

    /**
     * 特典利用・削除完了（TicketUseApi）: the tickets are shown again as they now stand.
     */
    public void ticketUseResult() {
        activity.getTicketPage();
    }
}
