/*
 * Shows a one-message error dialog for the stamp screens, with no title and a transparent window
 * background, taking its text from the "message" argument. Callers store the text under the same
 * key as MESSAGE. The close button first runs onClose on a known host activity, then dismisses the
 * dialog.
 */
package com.zenlanex.chain.tac03449;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * ダイアログフラグメント
 */
public class StampNgFragment extends DialogFragment{
    static final String MESSAGE = "message"; //bundleへメッセージを渡すためのキー
    private TextView message;


    /**
     * ダイアログのインスタンスを生成
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // ダイアログの生成
    	Dialog dialog = new Dialog(getActivity());

		// Window features must be requested before setContentView, so this order is required.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN );

		dialog.setContentView(R.layout.stamp_ng_dialog);
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		// Arguments holding the message must be set before show; each caller in
		// StampCodeAuthActivity does so.
		final Bundle args = getArguments();
		message = (TextView) dialog.findViewById(R.id.message);
		message.setText(args.getString(MESSAGE));

        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatch goes by the activity's local class name; any other host (MenuActivity)
                // only closes the dialog.
                String className = getActivity().getLocalClassName();
                // onClose runs before dismiss, so the host's back() navigation has started when
                // the dialog goes away.
                if(className.equals("StampCodeAuthActivity")){
                    ((StampCodeAuthActivity) getActivity()).onClose();
                    dismiss();

                } else if(className.equals("StampBluetoothActivity")){
                    ((StampBluetoothActivity) getActivity()).onClose();
                    dismiss();

                } else if(className.equals("StampQRActivity")){
                    ((StampQRActivity) getActivity()).onClose();
                    dismiss();

                }else if(className.equals("StampWifiActivity")){
                    ((StampWifiActivity) getActivity()).onClose();
                    dismiss();
                } else {
                    dismiss();
                }
            }
        });

        return dialog;
    }

}
