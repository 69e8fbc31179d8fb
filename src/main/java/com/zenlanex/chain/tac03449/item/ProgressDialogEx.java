/*
 * A Dialog that applies the ProgressDialogEx theme and sets the progress_dialog layout when it is
 * constructed.
 */
package com.zenlanex.chain.tac03449.item;

import android.app.Dialog;
import android.content.Context;

import com.zenlanex.chain.tac03449.R;

public class ProgressDialogEx extends Dialog {
    public ProgressDialogEx(Context context) {
        super(context, R.style.Theme_ProgressDialogEx);
        this.setContentView(R.layout.progress_dialog);

    }
}
