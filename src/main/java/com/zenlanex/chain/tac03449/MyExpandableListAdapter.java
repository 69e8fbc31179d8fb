/*
 * Passes everything to SimpleExpandableListAdapter unchanged. groupFrom pairs with groupTo by
 * index, and childFrom with childTo, and childData.get(i) must hold the children of
 * groupData.get(i).
 */
package com.zenlanex.chain.tac03449;

import android.content.Context;
import android.widget.SimpleExpandableListAdapter;

import java.util.List;
import java.util.Map;

/**
 * 都道府県ごとの店舗一覧用アダプタ<br><br>
 * Groups and children are bound from their maps by the given keys and view ids.
 */
public class MyExpandableListAdapter extends SimpleExpandableListAdapter {

    public MyExpandableListAdapter(Context context,
                                   List<? extends Map<String, ?>> groupData, int groupLayout,
                                   String[] groupFrom, int[] groupTo,
                                   List<? extends List<? extends Map<String, ?>>> childData,
                                   int childLayout, String[] childFrom, int[] childTo) {
        super(context, groupData, groupLayout, groupFrom, groupTo,
                childData, childLayout, childFrom, childTo);
    }
}
