/*
 * Lists push messages: PushListAPI is given this fragment and started, and setList puts the
 * messages into a ListView in the information layout. A tap marks an unread message through
 * PushStatusUpdateAPI, then opens its link: news and coupon types in an in-app WebFragment, any
 * other type in an external app.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.zenlanex.chain.tac03449.api.PushListAPI;
import com.zenlanex.chain.tac03449.api.PushStatusUpdateAPI;
import com.zenlanex.chain.tac03449.model.InformationModel;

import java.util.List;

public class PushListFragment extends AbstractFragment implements PushDetail{

    /**
     * Contents type codes compared with InformationModel.getContentsType(); "3" and any unknown
     * code take the external-app path.
     */
    static final String TYPE_INDEX_NEWS = "1";
    static final String TYPE_INDEX_COUPON = "2";
    static final String TYPE_INDEX_SNS = "3";

    private ScrollView parent  = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new PushListAPI(this).load();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        parent = (ScrollView) inflater.inflate(R.layout.information, container, false);
        return parent;
    }

    /**
     * Builds the list, then stops the progress indicator.
     */
    public void setList(List<InformationModel> list) {
        setListView(list, R.id.information_list);
        finishProgress();
    }

    private void setListView(final List<InformationModel> list, int layoutId) {
        LinearLayout parentView = parent.findViewById(layoutId);
        // An empty list hides the container, which still keeps its space; an empty ListView is
        // still added below.
        if (list.isEmpty()) {
            parentView.setVisibility(View.INVISIBLE);
        }

        // Rows use the information_item layout.
        CommonAdapter adapter = new CommonAdapter(getActivity(), R.layout.information_item);
        adapter.setData(list);

        ColorDrawable divColor = new ColorDrawable(getResources().getColor(R.color.list_divider));
        ListView listView = new ListView(getActivity().getApplicationContext());
        listView.setAdapter(adapter);
        listView.setDivider(divColor);
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                InformationModel push = list.get(pos);
                Bundle bundle = new Bundle();
                Intent intent;

                // Any status other than "1" sends a status update for this message's id and push
                // key; the link opens either way, without waiting for that call.
                if (!push.getStatus().equals("1")) {
                    PushStatusUpdateAPI api = new PushStatusUpdateAPI(PushListFragment.this, push.getId(), push.getPushKey());
                    api.load();
                }

                // News ("1") and coupon ("2") links stay inside the app on the back stack.
                if (push.getContentsType().equals(TYPE_INDEX_NEWS) ||
                        push.getContentsType().equals(TYPE_INDEX_COUPON)
                        ) {
                    bundle.putString("url", push.getLink());
                    WebFragment fragment = new WebFragment();
                    fragment.setArguments(bundle);
                    addFragmentToStack(fragment);
                }
                else {
                    // Opens the link with ACTION_VIEW, so the system chooses the app for its
                    // scheme.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(push.getLink()));
                    startActivity(intent);
                }
            }
        });

        parentView.addView(listView);
        // setHeight runs only after the list has its adapter and a parent.
        setHeight(listView);
    }
}
