/*
 * Shows a full-screen dialog where the user enters an exchange code, either to restore member data
 * or to ask for a password reminder mail. Both forms share one layout and one code field, and
 * forget_send and restore_send swap which buttons and texts are visible so only one form shows at
 * a time. The restore button sends the code through UserLoginApi and the reminder button through
 * UserPasswordResetApi, each given this fragment, the shared request queue and the shop ID from
 * the arguments. The public result methods report outcomes as toasts, and result also saves the
 * member data. onCreateDialog must run before any other method, since every view field is assigned
 * there.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.api.UserLoginApi;
import com.zenlanex.chain.tac03449.api.UserPasswordResetApi;
import com.zenlanex.chain.tac03449.common.SharedData;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 機種変更時などの情報を復元する場合に表示されるダイアログフラグメント
 */
public class DataRestoreDialogFragment extends DialogFragment
{

    /** 引き換えコードのパラメータ名 */
    private static final String PARAM_CODE = "exchange_code";

    /** Volley関連 */
    private RequestQueue rq = null;
    /** 店舗ID */
    private String shopId = null;

    /** 「戻る」ボタン */
    private Button return_button = null;
    /** 「戻る」ボタン */
    private Button return_button2 = null;
    /** 「復元」ボタン */
    private Button restore_button = null;
    /** 「復元」ボタン */
    private Button restore_button2 = null;

    /** 引き換えコードを入力するテキスト */
    private TextView codeText = null;

    /** ヘッダー部 「戻る」ボタン */
    private ImageButton back_button = null;

    /** ヘッダTextView */
    private TextView header_text = null;
    /** パスワード再通知のテキスト */
    private TextView forget_text = null;
    /** パスワード再通知の説明文１ */
    private TextView forget_explain_text1 = null;
    /** パスワード再通知の説明文２ */
    private TextView forget_explain_text2 = null;

    /** 復元の説明 */
    private TextView explain_text = null;

    /**
     * Second reminder text, hidden and shown together with forget_text; unlike forget_text it gets
     * no click listener.
     */
    private TextView forget_text2 = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The queue is created only when this instance has none, so rebuilding the dialog on the
        // same fragment reuses it.
        if (rq == null) rq = Volley.newRequestQueue(getActivity());

        // 店舗IDを取り出します。
        shopId = getArguments().getString("shopId");

        final Dialog dialog = new Dialog(getActivity(),
                android.R.style.Theme_Holo_Light);
        // requestWindowFeature has to come before setContentView below, because the platform
        // rejects feature requests once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard closed when the dialog opens; it appears only once the user taps
        // the code field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 背景の不透明度の設定
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Every findViewById below resolves against this layout, so each id used here must exist
        // in datarestore.
        dialog.setContentView(R.layout.datarestore);

        explain_text = (TextView) dialog.findViewById(R.id.explain_text);

        // 復元 確認ボタン
        restore_button2 = ((Button) dialog.findViewById(R.id.restore_button2));
        // Confirm button of the reminder form. codeText is assigned further down in this method,
        // but before any click can reach this listener.
        restore_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Only an empty field is rejected; a code made only of spaces is still sent.
                if (codeText.length() == 0)
                {
                    // 入力エラーを表示します。
                    Toast.makeText(getActivity(), getString(R.string.msg_input_error), Toast.LENGTH_LONG).show();
                } else
                {
                    // パスワードリセットを要求します。
                    String code = codeText.getText().toString();

                    // The parameter name written here is the same text as PARAM_CODE.
                    ArrayList nvps = new ArrayList<>();
                    nvps.add(new BasicNameValuePair("exchange_code", code));
                    // Asks for a password reminder using the typed code; result_mail shows the
                    // sent message and switches back to the restore form.
                    UserPasswordResetApi api = new UserPasswordResetApi(
                            DataRestoreDialogFragment.this, rq, shopId);
                    api.setParam(nvps);
                    api.load();
                }

            }
        });

        // 復元 確認 戻るボタン
        return_button2 = ((Button) dialog.findViewById(R.id.return_button2));
        // Going back keeps whatever is typed in the shared code field, so the same code is ready
        // for the restore form.
        return_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // 復元フォームに戻ります。
                restore_send();
            }
        });

        /************ パスワード再通知 ********************************/

        // パスワード再通知の説明文
        forget_explain_text1 = ((TextView) dialog.findViewById(R.id.forget_explain_text));
        forget_explain_text2 = ((TextView) dialog.findViewById(R.id.forget_explain_text2));
        // パスワード再通知のテキスト（タップで再通知フォームを表示します）
        forget_text = ((TextView) dialog.findViewById(R.id.forget_text));
        forget_text2 = ((TextView) dialog.findViewById(R.id.forget_text2));
        // Only forget_text opens the reminder form; forget_text2 is shown and hidden with it but
        // is not clickable.
        forget_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                forget_send();
            }
        });

        // ヘッダー部 戻るボタン
        back_button = ((ImageButton) dialog.findViewById(R.id.btnHeaderBack));
        // The header back button is hidden; the dialog is closed with return_button instead.
        back_button.setVisibility(View.GONE);
        // ヘッダー部 テキスト
        header_text = ((TextView) dialog.findViewById(R.id.lblHeaderTitle));
        header_text.setText("データ復元");

        // 戻るボタン
        return_button = ((Button) dialog.findViewById(R.id.return_button1));
        // Closes the dialog without saving anything, leaving any earlier stored member data
        // untouched.
        return_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // ダイアログを閉じます。
                dismiss();
            }
        });
        // 復元 復元ボタン
        restore_button = ((Button) dialog.findViewById(R.id.restore_button));
        // Same empty check as the reminder form, but the code goes to UserLoginApi; result then
        // stores the returned member data.
        restore_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (codeText.length() == 0)
                {
                    // 入力エラーを表示します。
                    Toast.makeText(getActivity(), getString(R.string.msg_input_error), Toast.LENGTH_LONG).show();
                } else
                {
                    // 引き換えコードでデータを復元します。
                    String code = codeText.getText().toString();

                    ArrayList nvps = new ArrayList<>();
                    nvps.add(new BasicNameValuePair("exchange_code", code));
                    UserLoginApi api = new UserLoginApi(
                            DataRestoreDialogFragment.this, rq, shopId);
                    api.setParam(nvps);
                    api.load();
                }
            }
        });


        // 引き換えコード入力欄
        codeText = ((TextView) dialog.findViewById(R.id.code_editText));

        dialog.setTitle(R.string.user_insert);

        // Clears the first-segment flag each time the dialog is built, whether or not a restore
        // later succeeds.
        SharedData.setFirstSegment(getActivity(), false);

        return dialog;
    }

    /**
     * データ復元の成功時に呼び出され、復元情報を保存してダイアログを閉じます。
     *
     * @param name     会員氏名
     * @param tel      会員電話番号
     * @param mail     会員メールアドレス
     * @param birthDay 誕生日
     * @param gender   性別
     */
    public void result(String name, String tel, String mail, String birthDay, String gender)
    {
        // Shows the toast, saves each field, then dismisses; the saves come before dismiss because
        // each one needs getActivity().
        Toast.makeText(getActivity(), getString(R.string.msg_regist_complete),
                Toast.LENGTH_SHORT).show();
        // 復元情報をローカルに保存します。
        SharedData.setName(getActivity(), name);
        SharedData.setTel(getActivity(), tel);
        SharedData.setMail(getActivity(), mail);
        SharedData.setBirthDay(getActivity(), birthDay);
        // String.valueOf on a String returns it unchanged, except that a null gender is stored as
        // the text "null".
        SharedData.setGender(getActivity(), String.valueOf(gender));
        // After a restore the password flag is stored as false.
        SharedData.setPassword(getActivity(), false);

        dismiss();
    }

    /**
     * メール送信完了を表示し、復元フォームに戻ります。
     */
    public void result_mail()
    {
        // Shown after a reminder request; the dialog stays open so the user can enter the code
        // again.
        Toast.makeText(getActivity(), getString(R.string.msg_forget_mail_send),
                Toast.LENGTH_SHORT).show();

        // Switching back reuses restore_send, so the restore buttons and texts reappear and the
        // code field keeps its text.
        restore_send();
    }

    /**
     * 入力エラーを表示します。
     */
    public void result_input_error()
    {
        // Short toast here, while the local empty-field check uses a long one with the same
        // message.
        Toast.makeText(getActivity(), getString(R.string.msg_input_error),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * エラーを表示します。
     */
    public void result_error()
    {
        // Generic failure message; the dialog stays open and the current form is left as it is.
        Toast.makeText(getActivity(), getString(R.string.msg_error),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * パスワード再通知フォームを表示するメソッド
     */
    public void forget_send()
    {
        // Shows the reminder form's texts and buttons and hides the restore form's; restore_send
        // does the exact inverse over the same nine views, so both lists must change together.
        forget_explain_text1.setVisibility(View.VISIBLE);
        forget_explain_text2.setVisibility(View.VISIBLE);
        restore_button2.setVisibility(View.VISIBLE);
        return_button2.setVisibility(View.VISIBLE);

        restore_button.setVisibility(View.GONE);
        return_button.setVisibility(View.GONE);
        explain_text.setVisibility(View.GONE);
        forget_text.setVisibility(View.GONE);
        forget_text2.setVisibility(View.GONE);
    }

    /**
     * 復元フォームを表示するメソッド
     */
    public void restore_send()
    {
        // Inverse of forget_send: hides the reminder views and shows the restore views,
        // forget_text included so the reminder form can be opened again.
        forget_explain_text1.setVisibility(View.GONE);
        forget_explain_text2.setVisibility(View.GONE);
        restore_button2.setVisibility(View.GONE);
        return_button2.setVisibility(View.GONE);

        restore_button.setVisibility(View.VISIBLE);
        return_button.setVisibility(View.VISIBLE);
        explain_text.setVisibility(View.VISIBLE);
        forget_text.setVisibility(View.VISIBLE);
        forget_text2.setVisibility(View.VISIBLE);
    }
}
