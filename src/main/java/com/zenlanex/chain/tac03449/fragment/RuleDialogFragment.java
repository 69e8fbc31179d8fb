/*
 * Builds a full-screen dialog with no title that loads the terms-of-use page for the shop id given
 * in the fragment arguments into a WebView. The WebView client shows SSL errors in a separate
 * alert that always cancels the load. It makes the return button visible once a page finishes
 * loading, and that button dismisses the fragment.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.zenlanex.chain.tac03449.R;

/**
 * 利用規約ダイアログフラグメント
 */
public class RuleDialogFragment extends DialogFragment {

    // 利用規約を表示するWebView
    private WebView webview = null;

    // 戻るボタン
    private Button return_button = null;

    // 店舗id
    private String shopId = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Callers must create this fragment with an arguments Bundle; without one, getArguments()
        // returns null and this throws. A missing "shopId" leaves shopId null, and String.format
        // then puts the text "null" into the query.
        Bundle bundle = getArguments();
        this.shopId = bundle.getString("shopId");

        // A plain Dialog with a framework theme is used instead of an AlertDialog, so the rule
        // layout fills the whole window.
        Dialog dialog = new Dialog(this.getActivity(), android.R.style.Theme_Holo_Light);

        // 後にSSLエラーの際に使うためのビルダー
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());

        // 画面・ダイアログの中身の初期設定
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A transparent window background lets the layout's own background and shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The content view must be set before the findViewById calls below, or they return null.
        dialog.setContentView(R.layout.rule);

        this.webview = dialog.findViewById(R.id.webViewkiyaku);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        this.return_button = dialog.findViewById(R.id.return_button);

        // The client captures the builder created above, so every SSL error reuses one builder and
        // overwrites its message and buttons before creating a new alert.
        this.webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSLエラーをユーザーに通知する。どちらのボタンでも読み込みを中止する
                builder.setMessage(getString(R.string.msg_ssl_error));
                builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Cancelling the handler stops the page from loading, whichever button is
                        // pressed.
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        handler.cancel();
                    }
                });
                builder.create().show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This returns the base class result, which lets the WebView load the URL itself
                // rather than handing it to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs for every finished page, including pages reached by links, so setting
                // the button visible again does nothing.
                super.onPageFinished(view, url);
                // 読み込み完了後に戻るボタンを表示する
                return_button.setVisibility(View.VISIBLE);
            }
        });

        // 店舗idを付けて利用規約ページを読み込む
        this.webview.loadUrl(String.format("https://coupon-service.example/sp/info/rule?sid=%1$s", this.shopId));

        dialog.setTitle(R.string.user_rule);

        this.return_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DialogFragment.dismiss() closes the dialog and also removes this fragment.
                dismiss();
            }
        });

        return dialog;
    }
}
