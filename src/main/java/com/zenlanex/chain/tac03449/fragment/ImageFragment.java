/*
 * Shows an image in a WebView by loading the path given under IMAGE_PATH. createView builds the
 * view with zoom controls, onActivityCreated loads the path afterward, and the progress display
 * ends when the page finishes loading.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenlanex.chain.tac03449.AbstractFragment;

/**
 * 画像の表示を行うフラグメント。
 */
public class ImageFragment extends AbstractFragment
{

	/** インテント、バンドルで使用されます */
	static final String IMAGE_PATH = "IMAGE_PATH";

	/** 画像を表示させるウェブビュー */
	private WebView webView = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// webView is set in createView, which must have run before this point, or loadUrl throws
		// NullPointerException.
		super.onActivityCreated(savedInstanceState);

        // 引数から画像のパスを取得します。
        String path = getArguments().getString(IMAGE_PATH);

		// webviewに画像のパスを設定します。
		webView.loadUrl(path);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container)
	{
		// ウェブビューを作成します。
		webView = new WebView(getActivity().getApplicationContext());
		// MyWebViewClient ends the progress display once the page finishes, so the indicator stays
		// up until the image has loaded.
		webView.setWebViewClient(new MyWebViewClient());
		// Enables the WebView's built-in pinch zoom and zoom controls so the user can enlarge the
		// image.
		webView.getSettings().setBuiltInZoomControls(true);

		return  webView;
	}

	/**
	 * 画像のロード終了後にプログレス表示を消すクラスです。
	 */
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// プログレスを非表示にします。
			finishProgress();
		}
	}
}
