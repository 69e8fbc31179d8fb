/*
 * Builds the shop search screen from the hall_search layout and fills two lists from two API
 * objects started in onActivityCreated. FavoriteShopSearchAPI reports favorite shops through
 * setHallList, and RegionAPI reports regions through setRegionList. Both callbacks look up
 * containers under parent, so they depend on createView having run first. Tapping a region pushes
 * a ShopListFragment for that region's state, and tapping a favorite opens WebViewActivity for the
 * shop. The help button pushes FavoriteDescriptionFragment, while the map-location button is wired
 * but hidden.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.WebViewActivity;
import com.zenlanex.chain.tac03449.adapter.CommonAdapter;
import com.zenlanex.chain.tac03449.api.FavoriteShopSearchAPI;
import com.zenlanex.chain.tac03449.api.RegionAPI;
import com.zenlanex.chain.tac03449.model.RegionModel;
import com.zenlanex.chain.tac03449.model.ShopModel;

import java.util.List;

/**
 * 店舗検索を表示
 */
public class ShopSearchFragment extends AbstractFragment implements RegionList, ShopList {

    /**
     * 親となるコンテナ
     */
    private ScrollView parent = null;

    /**
     * お気に入り店舗検索API
     */
    public FavoriteShopSearchAPI favoApi;

    /**
     * Both loads start here. Each callback ends with finishProgress, so it is called once for each
     * list that comes back.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // お気に入り一覧用データを取得する
        favoApi = new FavoriteShopSearchAPI(this);
        // The API object is kept in the public favoApi field because setFavoriteListView passes
        // the same instance to the favorites adapter.
        favoApi.load();

        // 都道府県一覧データを取得する
        RegionAPI regionAPI = new RegionAPI(this);
        regionAPI.load();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {

        // ホール検索
        ScrollView root = (ScrollView) inflater.inflate(R.layout.hall_search, container, false);
        this.parent = root;

        Button favoLink = (Button) root.findViewById(R.id.favo_hall_input_button);

        // The listener that pushes MapLocationFragment is attached, but the button is set to GONE
        // just below, so it cannot be tapped as laid out.
        favoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapLocationFragment fragment = new MapLocationFragment();
                addFragmentToStack(fragment);
            }
        });

        // 不可視にする
        favoLink.setVisibility(View.GONE);

        // 店舗サイトのお気に入り登録方法
        Button helpFavo = (Button) root.findViewById(R.id.help_favo_hall_button);
        // The help button pushes FavoriteDescriptionFragment onto the back stack through
        // addFragmentToStack.
        helpFavo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FavoriteDescriptionFragment fragment = new FavoriteDescriptionFragment();
                addFragmentToStack(fragment);
            }
        });
        return root;
    }

    @Override
    public void setHallList(List<ShopModel> shopList) {
        // お気に入りホール一覧を表示する

        final List<ShopModel> list = shopList;
        // The same favo_hall_list container holds either the no-favorites message or the favorites
        // ListView.
        LinearLayout layout = (LinearLayout) this.parent.findViewById(R.id.favo_hall_list);
        // On an empty list the container is cleared, its frame is removed, and a gray, centered
        // message is shown. On a non-empty list it gets the frame, and setFavoriteListView
        // replaces its content, so repeated calls swap one for the other.
        if (list.isEmpty()) {

            TextView textView = new TextView(this.getActivity().getApplicationContext());
            textView.setText(R.string.hall_search_no_favorite);
            textView.setTextColor(Color.GRAY);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);

            LinearLayout textLayout = new LinearLayout(this.getActivity().getApplicationContext());
            textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            textLayout.addView(textView);


            layout.removeAllViews();
            // Clearing the background removes any frame left from an earlier non-empty list.
            layout.setBackgroundDrawable(null);
            layout.addView(textLayout);

        } else {
            layout.setBackgroundResource(R.drawable.frame);
            setFavoriteListView(list, R.id.favo_hall_list);
        }
        finishProgress();
    }

    @Override
    public void setRegionList(List<RegionModel> regionList) {
        // The region ListView is appended without clearing region_list, so each call adds one more
        // list.
        setRegionListView(regionList, R.id.region_list);
        finishProgress();
    }

    /**
     * 所在都道府県一覧を表示する
     */
    private void setRegionListView(List<RegionModel> list, int layoutId) {
        // The final copy is captured by the click listener; positions map to the same order the
        // adapter shows.
        final List<RegionModel> regionList = list;

        CommonAdapter adapter = new CommonAdapter(this.getActivity());
        adapter.setData(list);

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.list_divider));

        ListView listView = new ListView(this.getActivity().getApplicationContext());
        listView.setAdapter(adapter);
        listView.setDivider(colorDrawable);
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RegionModel regionModel = regionList.get(position);
                Bundle bundle = new Bundle();
                // The key "PARAM_STATE" is the one ShopListFragment reads in onActivityCreated, so
                // the two must stay the same.
                bundle.putString("PARAM_STATE", regionModel.getState());
                ShopListFragment f = new ShopListFragment();
                f.setArguments(bundle);
                addFragmentToStack(f);
            }
        });

        LinearLayout layout = (LinearLayout) this.parent.findViewById(layoutId);
        layout.addView(listView);
        setHeight(listView);
    }

    /**
     * お気に入りホール一覧を表示する
     */
    private void setFavoriteListView(List<ShopModel> list, int layoutId) {
        final List<ShopModel> shopList = list;

        // Unlike the region adapter, this one receives favoApi and is set to favorite mode.
        CommonAdapter adapter = new CommonAdapter(this.getActivity(), favoApi);
        adapter.setFavorite(true);
        adapter.setData(shopList);

        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.list_divider));

        ListView listView = new ListView(this.getActivity().getApplicationContext());
        listView.setAdapter(adapter);
        listView.setDivider(colorDrawable);
        listView.setDividerHeight(1);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopModel shopModel = shopList.get(position);
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("shop_id", shopModel.getId());
                intent.putExtra("model_type", "chain");
                // SINGLE_TOP with startActivity means no result comes back here, unlike in
                // ShopListFragment, so a result code of 2 does not finish this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        LinearLayout layout = (LinearLayout) this.parent.findViewById(layoutId);
        // Removing all views first drops the no-favorites message or the previous list before the
        // new list is added.
        layout.removeAllViews();
        layout.addView(listView);
        setHeight(listView);
    }


    public static final String WEBVIEW_FLAG = "WEBVIEW_FLAG";
    public static final String WEBVIEW_HALL_INFO = "WEBVIEW_HALL_INFO";
    public static final String WEBVIEW_BALL_DISCHARGE_RATE = "WEBVIEW_BALL_DISCHARGE_RATE";

}
