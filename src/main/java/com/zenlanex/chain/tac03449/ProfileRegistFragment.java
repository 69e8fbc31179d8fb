/*
 * Builds a dialog whose title and message come from the fragment's arguments, and reports the
 * user's choice to the host ProfileActivity. A cancel button is always added and calls onClose; an
 * OK button that calls onOk is added only when the is_alert argument is "0".
 */
package com.zenlanex.chain.tac03449;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProfileRegistFragment extends DialogFragment {
    /**
     * Keys for the argument bundle. IS_ALERT must be set, because a missing value makes the equals
     * check below throw.
     */
    static final String TITLE = "title";
    static final String MESSAGE = "message";
    static final String IS_ALERT = "is_alert";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = this.getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(args.getString(MESSAGE))
                .setTitle(args.getString(TITLE))
                .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((ProfileActivity)getActivity()).onClose();
                        ProfileRegistFragment.this.dismiss();
                    }
                });

        // "0" gives a two-button confirmation, and any other value gives a notice with only the
        // cancel button.
        if (args.getString(IS_ALERT).equals("0")) {
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ((ProfileActivity)getActivity()).onOk();
                    ProfileRegistFragment.this.dismiss();
                }
            });
        }

        return builder.create();
    }
}
