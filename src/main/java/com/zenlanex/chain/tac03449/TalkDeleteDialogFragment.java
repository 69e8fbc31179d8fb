/*
 * The dialog is built from the fragment's arguments each time onCreateDialog runs, so the ids
 * survive recreation together with those arguments; "いいえ" only closes it.
 */
package com.zenlanex.chain.tac03449;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * トーク削除の確認ダイアログ<br><br>
 * The host must be a TalkTimelineActivity. "はい" deletes the comment whose id is in talk_id, at
 * list position position.
 */
public class TalkDeleteDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured as final so the click listener can read it; a missing key reads as 0.
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle("選択したトークを\n削除しますか？")
                .setMessage("削除したトークは元に戻せません。相手側の端末からは削除されません。")
                .setNegativeButton("いいえ", null)
                .setPositiveButton("はい", new DialogInterface.OnClickListener() {
                    // The cast happens only when "はい" is tapped, so a host of any other type fails
                    // at that moment.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((TalkTimelineActivity) getActivity()).onDeleteComment(
                                args.getInt("talk_id"), args.getInt("position"));
                    }
                })
                .create();
    }
}
