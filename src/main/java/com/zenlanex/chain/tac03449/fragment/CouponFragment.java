/*
 * Lists shops in two sections, main shops and other shops, and opens CouponDetailFragment when a
 * row is tapped. When the activity is ready, CouponAPI.load starts the request; the public setList
 * builds both sections from four lists and ends the progress indicator. A tap copies the shop's
 * fields into a bundle under CouponDetailFragment's keys and adds a coupon URL built from the shop
 * id.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.adapter.CommonAdapter;
import com.zenlanex.chain.tac03449.api.CouponAPI;
import com.zenlanex.chain.tac03449.model.ShopModel;
import com.zenlanex.chain.tac03449.util.DeployUtil;

import java.util.List;

public class CouponFragment extends AbstractFragment {

	private ScrollView parent = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		CouponAPI api = new CouponAPI(this);
		api.load();
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		parent = (ScrollView) inflater.inflate(R.layout.coupon, container,
				false);

		return parent;
	}

	/**
	 * The main section is built before the shop section. Of the two recommendation lists, only the
	 * shop one is read here: when it is empty, the shop section is hidden even if shopList has
	 * rows. This overrides the VISIBLE set in setListView because it runs afterwards.
	 */
	public void setList(List<ShopModel> shopList, List<ShopModel> shopRecommendList,
			List<ShopModel> mainList, List<ShopModel> mainRecommendList) {
		setListView(mainList, mainRecommendList, R.id.main_list);
		setListView(shopList, shopRecommendList, R.id.shop_list);
		if (shopRecommendList.size() < 1) {
			LinearLayout list = (LinearLayout) parent.findViewById(R.id.shop_list);
			list.setVisibility(View.GONE);
		}

		finishProgress();
	}

	private void setListView(final List<ShopModel> shopList, List<ShopModel>  recommendList, int resourceId)
	{
		LinearLayout list = (LinearLayout) parent.findViewById(resourceId);
		// An empty list leaves the section at whatever visibility the layout already has; it is
		// never hidden here.
		if (!shopList.isEmpty())
		{
			list.setVisibility(View.VISIBLE);
		}

		final CommonAdapter adapter = new CommonAdapter(getActivity());

		adapter.setData(shopList);

		ColorDrawable cd_line = new ColorDrawable(getResources().getColor(
				R.color.list_divider));
		// A new ListView is added on each call without removing earlier ones, so calling setList
		// twice shows the lists twice.
		ListView listView = new ListView(getActivity().getApplicationContext());

		listView.setAdapter(adapter);
		listView.setDivider(cd_line);
		listView.setDividerHeight(1);
		// リストにリスナ登録
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// タップしたアイテムを取得
				// クーポン詳細画面へ遷移
				ShopModel item = shopList.get(position);
				Bundle bundle = new Bundle();
				bundle.putString(CouponDetailFragment.SHOP_NAME, item.getName());
				bundle.putString(CouponDetailFragment.LAT, item.getLat());
				bundle.putString(CouponDetailFragment.LNG, item.getLng());
				bundle.putString(CouponDetailFragment.ADDRESS, item.getAddress());
				bundle.putString(CouponDetailFragment.TITLE, item.getName());
				// The detail screen compares this id with shop_main_id to decide whether to hide
				// its detail section.
				bundle.putString(CouponDetailFragment.SHOP_ID, item.getId());
				bundle.putString(CouponDetailFragment.BUSINESS_HOURS, item.getBusiness_hours());
				bundle.putString(CouponDetailFragment.TEL, item.getTel());
				bundle.putString(CouponDetailFragment.HOLIDAY, item.getHoliday());

				// The shop id is put into the URL's sid query parameter through the %1$s
				// placeholder; DeployUtil.debugLog then logs the URL under the tag WEB_URL_COUPON.
				String url = String.format("https://app-server.example/sp/coupon?sid=%1$s", item.getId());
				DeployUtil.debugLog(getActivity(), "WEB_URL_COUPON", url);

				bundle.putString(CouponDetailFragment.URL, url);

				CouponDetailFragment fragment = new CouponDetailFragment();
				fragment.setArguments(bundle);
				addFragmentToStack(fragment);
			}
		});

		list.addView(listView);
		setHeight(listView);
	}

}
