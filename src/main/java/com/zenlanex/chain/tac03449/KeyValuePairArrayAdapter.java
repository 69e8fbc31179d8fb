/*
 * Adds no behaviour to ArrayAdapter: the constructor passes no items, so the pairs must be added
 * through ArrayAdapter's own methods.
 */
package com.zenlanex.chain.tac03449;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * KeyValuePairを表示するスピナー用アダプタ<br><br>
 * Rows show each pair's value; getItem returns the pair itself.
 */
public class KeyValuePairArrayAdapter extends ArrayAdapter<KeyValuePair> {

    public KeyValuePairArrayAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }
}
