/*
 * Lists regions: RegionAPI is given this fragment and started, and setRegionList, its RegionList
 * callback, fills a ListView. Tapping a region pushes a ShopListFragment whose PARAM_STATE
 * argument is that region's state.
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
import com.zenlanex.chain.tac03449.api.RegionAPI;
import com.zenlanex.chain.tac03449.model.RegionModel;

import java.util.List;

public class RegionFragment extends AbstractFragment implements RegionList {

    private ScrollView parent  = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new RegionAPI(this).load();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        parent = (ScrollView) inflater.inflate(R.layout.region, container, false);
        return parent;
    }

    /**
     * Called with the loaded regions; an empty list yields an empty ListView. Progress stops only
     * after the list is attached and sized.
     */
    @Override
    public void setRegionList(final List<RegionModel> list) {
        // Unlike the push list, no row layout is passed, so CommonAdapter uses its default.
        CommonAdapter adapter = new CommonAdapter(getActivity());
        adapter.setData(list);
        ColorDrawable divColor = new ColorDrawable(getResources().getColor(R.color.list_divider));
        ListView listView = new ListView(getActivity().getApplicationContext());
        listView.setAdapter(adapter);
        listView.setDivider(divColor);
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes the list captured here, so it must be the same list given to the
                // adapter.
                RegionModel region = list.get(pos);
                Bundle bundle = new Bundle();

                bundle.putString("PARAM_STATE", region.getState());
                ShopListFragment fragment = new ShopListFragment();
                fragment.setArguments(bundle);
                addFragmentToStack(fragment);
            }
        });

        LinearLayout parentView = (LinearLayout)parent.findViewById(R.id.region_list);
        parentView.addView(listView);
        // setHeight runs only after the list has its adapter and a parent.
        setHeight(listView);
        finishProgress();
    }
}
