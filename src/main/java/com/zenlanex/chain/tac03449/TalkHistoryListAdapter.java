/*
 * BaseSwipeAdapter splits row creation in two steps. generateView inflates a talk_history_item
 * once and attaches a swipe listener. fillValues binds the current TalkHistory each time the row
 * is shown and sets the row's id to its position, and the listener reads that id when the row
 * opens, so it reports the position from the last bind. The adapter works on the very list it was
 * given, so removeItem changes the caller's list too.
 */
package com.zenlanex.chain.tac03449;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;

/**
 * 最近のトーク一覧のアダプタ<br><br>
 * Each row is a SwipeLayout whose id is its position. Swiping it open tells TalkActivity.open and
 * shows the delete button, which asks TalkActivity.onDeleteConfirm. Rows show the shop name and
 * the unread count.
 */
public class TalkHistoryListAdapter extends BaseSwipeAdapter {
    private TalkActivity activity;
    private final ArrayList<TalkHistory> talkHistories;

    public TalkHistoryListAdapter(TalkActivity activity, ArrayList<TalkHistory> talkHistories) {
        this.activity = activity;
        this.talkHistories = talkHistories;
    }

    @Override
    public int getCount() {
        return talkHistories.size();
    }

    @Override
    public TalkHistory getItem(int position) {
        return talkHistories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an item is removed.
        return position;
    }

    /**
     * The list change is not followed by notifyDataSetChanged here.
     */
    public TalkHistory removeItem(int position) {
        // Returns the removed entry; every later row moves up one position.
        return talkHistories.remove(position);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // R.id.swipe must be the SwipeLayout inside talk_history_item.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // The inflated root is cast to SwipeLayout below, so the layout's root must be that
        // SwipeLayout.
        View v = LayoutInflater.from(activity).inflate(R.layout.talk_history_item, parent, false);
        // Looked up once per inflated view; the listener toggles this same button for whichever
        // item the view shows later.
        final Button deleteButton = (Button) v.findViewById(R.id.talkDeleteButton);
        ((SwipeLayout) v).addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // The row id is its current position, set in fillValues.
                activity.open(layout.getId());
                deleteButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClose(SwipeLayout layout) {
                // Hidden while closed, so a tap on the row never reaches the button under it.
                deleteButton.setVisibility(View.INVISIBLE);
            }
        });
        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        final TalkHistory talk = getItem(position);
        // Reassigned on every bind: e.g. a view reused from row 5 for row 2 reports 2 when opened.
        convertView.setId(position);
        ((TextView) convertView.findViewById(R.id.talkShopName)).setText(talk.getShopName());
        TextView unreadCount = (TextView) convertView.findViewById(R.id.talkUnreadCount);
        unreadCount.setText(String.valueOf(talk.getUnreadCount()));
        // GONE at 0 unread, so the badge takes no space; 3 unread shows "3".
        unreadCount.setVisibility(talk.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        Button deleteButton = (Button) convertView.findViewById(R.id.talkDeleteButton);
        // A reused view may still be open, so the button state is read from the layout rather than
        // assumed closed.
        deleteButton.setVisibility(((SwipeLayout) convertView).getOpenStatus() == SwipeLayout.Status.Open
                ? View.VISIBLE : View.INVISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the talk and position captured in this bind; each rebind installs a new
                // listener with fresh values.
                activity.onDeleteConfirm(talk.getTalkId(), position);
            }
        });
    }
}
