/*
 * Shows one shop's detail screen from the argument bundle: the shop name as title, a text block
 * built from the address and optional fields, and a WebView that loads the given URL. createView
 * inflates the layout into parent. onActivityCreated then reads the arguments and fills that
 * layout, so arguments must be set before the fragment is attached. A map button is wired to push
 * a MapFragment with the shop's coordinates, then hidden.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.common.SharedData;

public class CouponDetailFragment extends AbstractFragment {
	/**
	 * Bundle keys; CouponFragment writes its arguments under these same names.
	 */
	static final String SHOP_NAME = "SHOP_NAME";
	static final String ADDRESS = "ADDRESS";
	static final String URL = "URL";
	static final String SHOP_ID = "SHOP_ID";
	static final String TEL = "TEL";
	static final String BUSINESS_HOURS = "BUSINESS_HOURS";
	static final String HOLIDAY = "HOLIDAY";
	static final String LAT = "LAT";
	static final String LNG = "LNG";
	static final String TITLE = "TITLE";
	static final String DETAIL = "DETAIL";

	private ScrollView parent = null;
	private String shopName = null;
	private String address = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Assumes arguments were set; every value below comes from this bundle.
		Bundle arg = this.getArguments();
		shopName = arg.getString(SHOP_NAME);
		address = arg.getString(ADDRESS);
		final String url = arg.getString(URL);
		final String tel = arg.getString(TEL);
		final String business_hours = arg.getString(BUSINESS_HOURS);
		final String holiday = arg.getString(HOLIDAY);
		final String shopId = arg.getString(SHOP_ID);
		final String latStr = arg.getString(LAT);
		final String lngStr = arg.getString(LNG);
		final String detail = arg.getString(DETAIL);

		TextView title_textView = (TextView) parent
				.findViewById(R.id.title_textView);
		title_textView.setText(shopName);

		TextView detail_textView = (TextView) parent
				.findViewById(R.id.content_textView);
		// The heading and address line are always added. Phone, hours and holiday are added only
		// when non-empty, each ending in a newline, and the detail text goes last with no newline
		// after it.
		StringBuilder sb = new StringBuilder();
		sb.append(getResources().getText(R.string.hall_infomation).toString());
		sb.append("\n");
		sb.append(getResources().getText(R.string.coupon_address)
				.toString() + address);
		sb.append("\n");
		if (tel != null && tel.length() > 0) {
			sb.append(getResources().getText(R.string.coupon_tel).toString() + tel);
			sb.append("\n");
		}
		if (business_hours != null && business_hours.length() > 0) {
			sb.append(getResources().getText(R.string.coupon_business_hours)
					.toString() + business_hours);
			sb.append("\n");
		}
		if (holiday != null && holiday.length() > 0) {
			sb.append(getResources().getText(R.string.coupon_holiday).toString()
					+ holiday);
			sb.append("\n");
		}

		if (detail != null && detail.length() > 0) {
			sb.append(getResources().getText(R.string.coupon_else).toString()
					+ detail);
		}
		detail_textView.setText(sb.toString());

		// メインの店舗の場合は、boxオフィス情報を消す
		if (shopId.equals(getString(R.string.shop_main_id))) {
			LinearLayout detailLayout = (LinearLayout) parent
					.findViewById(R.id.detail_layout);
			detailLayout.setVisibility(View.GONE);
		}

		LinearLayout linearLayout = (LinearLayout) parent
				.findViewById(R.id.coupon_layout);
		setWebView(linearLayout, url);

		Button hallMapButton = (Button) parent
				.findViewById(R.id.hall_map_button);
		hallMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString(LAT, latStr);
				bundle.putString(LNG, lngStr);
				bundle.putString(TITLE, shopName);
				// This key is a literal string, not one of the constants above.
				bundle.putString("SNIPPET", address);
				MapFragment fragment = new MapFragment();
				fragment.setArguments(bundle);
				addFragmentToStack(fragment);
			}
		});
		// Hidden right after wiring, so the map listener runs only if something makes the button
		// visible again.
		hallMapButton.setVisibility(View.GONE);

		finishProgress();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@SuppressWarnings("deprecation")
	private void setWebView(LinearLayout linearLayout, String url) {
		// Inflated with no root; the WRAP_CONTENT params below are what take effect when it is
		// added.
		final View item = getActivity().getLayoutInflater().inflate(R.layout.coupon_item, null);

		final WebView webView = (WebView) item.findViewById(R.id.webView);
		// Pinch zoom is on, while setDisplayZoomControls(false) hides the on-screen zoom buttons.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		webView.setBackgroundColor(Color.TRANSPARENT); // 背景を透明に
		// The user agent string comes from SharedData, not the WebView default.
		webView.getSettings().setUserAgentString(
				SharedData.getUA(getActivity()));
		webView.loadUrl(url);
		// WebviewのLayoutParamを設定する。
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.addView(item, linearParams);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		// Sets parent, which onActivityCreated needs for every lookup.
		parent = (ScrollView) inflater.inflate(R.layout.coupon_detail,
				container, false);

		return parent;
	}
}
