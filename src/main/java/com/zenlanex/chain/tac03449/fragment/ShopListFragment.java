/*
 * Shows the shops for one region. The region value arrives in the arguments under "PARAM_STATE"
 * and goes to FavoriteShopSetupAPI, which reports back through setStateHallList. The rows are
 * placed in a ListView inside the hall_list layout. Tapping a row opens WebViewActivity for that
 * shop with request code 1, and a result code of 2 from it finishes the hosting activity.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.content.Intent;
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
import com.zenlanex.chain.tac03449.WebViewActivity;
import com.zenlanex.chain.tac03449.adapter.CommonAdapter;
import com.zenlanex.chain.tac03449.api.FavoriteShopSetupAPI;
import com.zenlanex.chain.tac03449.model.ShopModel;

import java.util.List;

/**
 * 店舗一覧の表示
 */
public class ShopListFragment extends AbstractFragment implements StateShopList {

    /**
     * 親となるコンテナ
     */
    private ScrollView parent = null;

    /**
     * Holds the ListView built by the most recent setListView call.
     */
    private ListView listView = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The "PARAM_STATE" argument is put there by ShopSearchFragment when a region row is
        // tapped; without arguments, getArguments() returns null and this throws.
        Bundle bundle = getArguments();
        String state = bundle.getString("PARAM_STATE");
        FavoriteShopSetupAPI favoriteShopSetupAPI = new FavoriteShopSetupAPI(this, state);
        // The loaded list comes back through setStateHallList, which reads parent, so createView
        // must already have run.
        favoriteShopSetupAPI.load();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {

        // ホール一覧
        this.parent = (ScrollView) inflater.inflate(R.layout.hall_list, container, false);
        return this.parent;
    }

    @Override
    public void setStateHallList(List<ShopModel> shopList) {
        // A null list skips building the list, but finishProgress still runs, so the progress
        // indicator is always cleared.
        if (shopList != null) {
            this.setListView(shopList, R.id.list);
        }
        finishProgress();
    }

    private void setListView(List<ShopModel> list, int layoutId) {
        LinearLayout layout = (LinearLayout) this.parent.findViewById(layoutId);

        // Only a non-empty list gets the frame background; an empty list still gets an empty
        // ListView with no frame.
        if (!list.isEmpty()) {
            layout.setBackgroundResource(R.drawable.frame);
        }

        CommonAdapter adapter = new CommonAdapter(this.getActivity());

        adapter.setFavorite(true);
        adapter.setData(list);

        ColorDrawable colorDrawable = new ColorDrawable(this.getResources().getColor(R.color.list_divider));

        // The ListView is built with the application context, not the activity.
        this.listView = new ListView(this.getActivity().getApplicationContext());
        this.listView.setAdapter(adapter);
        this.listView.setDivider(colorDrawable);
        this.listView.setDividerHeight(1);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the captured list directly, which matches because the
                // adapter was given the same list in the same order.
                ShopModel shopModel = list.get(position);
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("shop_id", shopModel.getId());
                intent.putExtra("model_type", "chain");
                // Request code 1 is never checked in onActivityResult; only the result code
                // matters there.
                startActivityForResult(intent, 1);
            }
        });

        // The layout is not cleared first, so each call appends one more ListView.
        layout.addView(this.listView);
        setHeight(this.listView);
    }


    /**
     * Any request code with result code 2 finishes the host activity; every other result is
     * ignored, and super is not called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 結果コード2で画面を閉じる
        if (resultCode == 2) {
            getActivity().finish();
        }
    }

}
