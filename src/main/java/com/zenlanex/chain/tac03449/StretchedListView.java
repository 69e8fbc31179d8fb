/*
 * Every measure replaces the height constraint with a large AT_MOST, so the ListView reports the
 * full height of its rows instead of the space offered to it.
 */
package com.zenlanex.chain.tac03449;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 全行の高さに伸びるListView<br><br>
 * It measures to the height of all its rows, so it can sit inside a ScrollView.
 */
public class StretchedListView extends ListView {

    public StretchedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits, because a MeasureSpec keeps its
        // mode in the top two bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
