// Stand-in for daimajia AndroidSwipeLayout (not served): a list adapter whose rows hold a SwipeLayout.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses make a row in generateView, bind it in fillValues and name the row's SwipeLayout in
 * getSwipeLayoutResourceId. In Single mode opening one row closes the others.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    private final List<SwipeLayout> swipeLayouts = new ArrayList<SwipeLayout>();
    private Attributes.Mode mode = Attributes.Mode.Single;

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
            SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
            if (swipeLayout != null) {
                swipeLayouts.add(swipeLayout);
                swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                    @Override
                    public void onOpen(SwipeLayout layout) {
                        if (mode == Attributes.Mode.Single) {
                            for (SwipeLayout other : swipeLayouts) {
                                if (other != layout) {
                                    other.close();
                                }
                            }
                        }
                    }

                    @Override
                    public void onClose(SwipeLayout layout) {
                    }
                });
            }
        }
        // A reused row keeps whatever open state it had, whereas the library opens or closes each
        // bound row according to its position.
        fillValues(position, v);
        return v;
    }
}
