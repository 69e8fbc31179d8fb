/*
 * Spinner that shows a single label row instead of a list. setItems stores the choices, the tick
 * flags and the name-to-id map, and it must run before the first tap, because performClick and
 * onCancel read those fields. performClick opens an AlertDialog over the selected array, onClick
 * updates a flag on each tick, and both OK and dismissal end in onCancel, which rebuilds the label
 * and reports the flags. getSelectedIds maps the ticked names back to ids through itemIds.
 */
package com.zenlanex.chain.tac03449;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 複数選択スピナー<br><br>
 * A tap opens a multi-choice list. When it closes, the spinner shows the chosen labels (or the
 * all-selected text, or the placeholder) and tells the listener.
 */
public class MultiSpinner extends Spinner implements
        DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

    private ArrayList<String> items;
    /**
     * Parallel to items: selected[i] is the tick state of items.get(i).
     */
    private boolean[] selected;
    /**
     * Raw map from display name to id; any value whose string form parses as an int works.
     */
    private HashMap itemIds;
    private String allText;
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the position in items, so it indexes selected directly.
        selected[which] = isChecked;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        StringBuffer buf = new StringBuffer();
        // Stays true only if every item is ticked.
        boolean all = true;
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                buf.append(items.get(i)).append(", ");
            } else {
                all = false;
            }
        }
        String text = buf.toString();
        // No ticks lead to the msg_select placeholder; an empty item list lands here too.
        if (text.length() == 0) {
            text = getContext().getString(R.string.msg_select);
        } else if (all) {
            text = allText;
        } else {
            // Drops the trailing ", ": ticks on A and C of A, B, C give "A, C".
            text = text.substring(0, text.length() - 2);
        }
        setText(text);
        // The live array is passed, so the listener sees any later ticks as well.
        listener.onItemsSelected(selected);
    }

    @Override
    public boolean performClick() {
        // A fresh dialog is built on every tap; earlier ticks carry over because they live in
        // selected.
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel, not dismiss, so that onCancel runs and the label and listener
                        // are updated.
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(this)
                .show();
        // Returning true without calling super keeps the spinner's own dropdown from opening.
        return true;
    }

    /**
     * @param items 選択肢の表示名
     * @param selectedPositions 選択済みの位置
     * @param itemIds 表示名から選択肢IDへの対応
     * @param allText 全て選択したときの表示
     * @param defaultText 最初の表示
     * @param listener 選択を閉じたときの通知先
     */
    public void setItems(ArrayList<String> items, ArrayList<Integer> selectedPositions, HashMap itemIds,
                         String allText, String defaultText, MultiSpinnerListener listener) {
        this.items = items;
        this.itemIds = itemIds;
        this.allText = allText;
        this.listener = listener;
        // A new array each time, so earlier ticks are dropped; every preselected position must be
        // below items.size().
        this.selected = new boolean[items.size()];
        for (Integer position : selectedPositions) {
            selected[position] = true;
        }
        // defaultText stays shown until the first dialog closes, even when positions are
        // preselected.
        setText(defaultText);
    }

    /**
     * 選択中の選択肢ID
     */
    public ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                // Every ticked name must be a key of itemIds, since a missing one turns into the
                // text "null", which parseInt rejects.
                ids.add(Integer.parseInt(String.valueOf(itemIds.get(items.get(i)))));
            }
        }
        return ids;
    }

    private void setText(String text) {
        // The adapter holds only the one text, so the spinner's single row shows it.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{text});
        setAdapter(adapter);
    }

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }
}
