/*
 * A Dialog shown with the progress_dialog layout and Theme_ProgressDialogEx style, set entirely in
 * its constructor.
 */
package com.zenlanex.chain.tac03449.util;

import android.app.Dialog;
import android.content.Context;

import com.zenlanex.chain.tac03449.R;

public class ProgressDialogEx extends Dialog {
	public ProgressDialogEx(Context context) {
		super(context, R.style.Theme_ProgressDialogEx);

		setContentView(R.layout.progress_dialog);
	}
}
