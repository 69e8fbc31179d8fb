/*
 * Builds a full-screen sign-up dialog that collects name, kana, phone, gender and birthday, plus
 * any profile questions the server defines, and then submits them in two chained POST requests.
 * onCreateDialog finds the views and fills them from values saved in SharedData. It loads the
 * terms page into a WebView, requests the question list and feeds it into an adapter-backed
 * ListView, and attaches the click handlers. The OK handler checks the terms checkbox, the kana
 * text and the required questions, then posts the registration; when that succeeds it posts a JSON
 * "contents" array of answers. result() saves the sent values on the device and dismisses the
 * dialog, result_error() turns the OK button back on, and ruleOn/ruleOff switch between the terms
 * page and the form. The string fields are written by the OK handler and read later by the network
 * callbacks and result().
 */
package com.zenlanex.chain.tac03449.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenlanex.chain.tac03449.ProfileQuestionsAdapter;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.util.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新規登録
 */
public class AccountDialogFragment extends DialogFragment {
    //--- リクエストキュー
    private RequestQueue rq = null;

    //--- 誕生日
    private String birthday = null;

    //--- 性別
    private String genderIndex = null;

    //--- 名前・フリガナ・電話番号
    private String name = null;
    /**
     * Starts as the saved value, is replaced with the trimmed kanaText text on OK, and must be
     * made only of katakana whenever the kana row is shown.
     */
    private String kana = null;
    /**
     * Prefilled from saved data and replaced by the trimmed phone text on OK; it has no format
     * check.
     */
    private String tel = null;

    /**
     * Position 0 is sent as gender "1" and any other position as "2"; the OK handler finds this
     * spinner again by the same view id.
     */
    private Spinner gender = null;
    private TextView nameText = null;
    private TextView kanaText = null;
    private TextView telText = null;
    private CheckBox checkBox = null;
    private TextView checkBox_text = null;
    /**
     * Shows the terms page and stays out of sight until ruleOn makes it visible; ruleOff hides it
     * again.
     */
    private WebView webview = null;
    private TextView explain_text = null;
    private Button return_button = null;
    private TextView birthday_text = null;
    private TextView label_name = null;
    private TextView label_kana = null;
    private TextView label_birthday = null;
    private DatePicker birthday_picker = null;
    private LinearLayout gender_layout = null;
    private LinearLayout rule_layout = null;
    private LinearLayout updateColumn = null;
    private Button cancelBtn = null;
    private Button okBtn = null;
    /**
     * Read from the "shopId" argument and sent as msid in the terms page query and in all three
     * API requests.
     */
    private String shopId = null;
    /**
     * Set to true only when SharedData reports no stamp, before the stamp flag is written as true.
     */
    private boolean stamp_flg = false;
    //ユーザ属性項目設定に、各属性の表示有無を設定から受け取るbool変数。
    private boolean isDispName = true;
    /**
     * Set to false when the "kana" argument is null or a single full-width space; the katakana
     * check then runs only when this is true.
     */
    private boolean isDispKana = true;
    //初回起動
    private boolean is_first_launch = false;

    //--- リスト型表示用のアダプタ
    private ProfileQuestionsAdapter profileQuestionAdapter;
    //--- 一覧表示用アイテム
    private ArrayList<JSONObject> questions;
    //--- 一覧表示用リスト
    private ListView profileQuestionList;
    //---質問項目の必須チェックの為type3の複数選択結果HashMap<質問ID,選択要素>
    private HashMap multiSelectedIdsHashMap = new HashMap();
    //--- 質問項目の必須チェックの為type2のリスト選択結果HashMap<質問ID,要素番号>
    private HashMap selectedIdHashMap = new HashMap();

    //--- post value param. keys
    private static final String PARAM_NAME = "name";
    /**
     * Form keys for the first registration POST; a null value skips its key.
     */
    private static final String PARAM_KANA = "kana";
    private static final String PARAM_BIRTHDAY = "birthday";
    private static final String PARAM_GENDER = "gender";
    private static final String PARAM_TEL = "tel";

    /**
     * Sets up a new dialog on each call. Arguments must be set before the fragment is shown,
     * because getArguments() is dereferenced straight away. The order matters: views are looked up
     * before they are prefilled and before listeners are attached, and the question list is
     * fetched last.
     */
    public Dialog onCreateDialog(Bundle arg) {
        // Created only when absent, so the same fragment instance keeps one queue if the dialog is
        // rebuilt.
        if (rq == null) {
            //--- リクエストキューを取得
            rq = Volley.newRequestQueue(getActivity());
        }

        //--- 初回起動か判定
        is_first_launch = SharedData.isFirstSegment(getActivity());

        // Starts empty and is set on the ListView only after questions arrive; the OK handler
        // reads its selection maps for question types 2 and 3.
        profileQuestionAdapter = new ProfileQuestionsAdapter(getActivity(), 0, new ArrayList<JSONObject>());

        //--- 引数を取り出す
        Bundle args = getArguments();
        // getString returns null for a missing key, and each null label below hides its row or
        // falls back to a default.
        shopId = args.getString("shopId");
        String dialog_name = args.getString("name");
        String dialog_kana = args.getString("kana");
        String dialog_birthday = args.getString("birthday");

        // A dialog with the Holo Light theme and a transparent window background; the separate
        // builder is kept for the alert shown on an SSL error.
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // A window feature has to be requested before content is set, so this call must stay ahead
        // of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden when the dialog opens, even though it contains text
        // fields.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.account);

        cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);
        okBtn = (Button) dialog.findViewById(R.id.create_button);
        gender = (Spinner) dialog.findViewById(R.id.gender_spinner);
        nameText = (TextView) dialog.findViewById(R.id.name);
        kanaText = (TextView) dialog.findViewById(R.id.kana);
        telText = (TextView) dialog.findViewById(R.id.telText);
        checkBox = (CheckBox) dialog.findViewById(R.id.confirm_terms_checkBox);
        checkBox_text = (TextView) dialog.findViewById(R.id.checkBox_text);
        webview = (WebView) dialog.findViewById(R.id.webViewkiyaku);
        // Mixed-content settings exist only from API 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        explain_text = (TextView) dialog.findViewById(R.id.explain_text);
        return_button = (Button) dialog.findViewById(R.id.return_button);
        updateColumn = (LinearLayout) dialog.findViewById(R.id.update_colum_layout);
        birthday_picker = (DatePicker) dialog.findViewById(R.id.birthdate_datePicker);
        gender_layout = (LinearLayout) dialog.findViewById(R.id.gender_layout);
        rule_layout = (LinearLayout) dialog.findViewById(R.id.rule_layout);

        label_name = (TextView) dialog.findViewById(R.id.label_name);
        label_kana = (TextView) dialog.findViewById(R.id.label_kana);
        label_birthday = (TextView) dialog.findViewById(R.id.label_birthday);
        profileQuestionList = (ListView) dialog.findViewById(R.id.profileQuestionList);

        //ユーザ属性項目設定に沿って、各属性の有無をチェックする。
        if (dialog_name == null || dialog_name.equals("　")) {
            // Hides both the label and the field, but the OK handler still reads nameText because
            // it only checks that the view is non-null.
            label_name.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            isDispName = false;
        }
        if (dialog_kana == null || dialog_kana.equals("　")) {
            label_kana.setVisibility(View.GONE);
            kanaText.setVisibility(View.GONE);
            isDispKana = false;
        }
        //誕生日ラベルの指定が無い場合は既定の文言を使う。
        if (dialog_birthday == null) {
            // Falls back to a fixed label when no birthday label is passed; a non-null label
            // replaces it a few lines below.
            label_birthday.setText("お誕生日");
        }
        //ラベルとヒントの文言を引数から設定する。
        label_name.setText(dialog_name);
        // The argument string doubles as the label and as the input hint; a null argument gives an
        // empty label.
        nameText.setHint(dialog_name);
        label_kana.setText(dialog_kana);
        kanaText.setHint(dialog_kana);
        if (dialog_birthday != null) {
            label_birthday.setText(dialog_birthday);
        }
        // The null check protects against a birthday TextView that has not been looked up.
        if (birthday_text != null) {
            birthday_text.setHint(dialog_birthday);
        }

        //利用規約表示用WebViewの設定。SSLエラー時は読み込みを中止し、ユーザにエラーを通知する。
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                handler.cancel();
                // The same builder is used for every SSL error: each error sets the message and
                // button again and creates a new AlertDialog.
                builder.setMessage(getString(R.string.msg_ssl_error));

                builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog sslDialog = builder.create();
                sslDialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defers to the default, which returns false, so the WebView follows links inside
                // the terms page itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        // The terms URL carries shopId as its sid query value.
        Log.d("log", String.format("https://app-service.example/sp/info/rule?sid=%1$s", shopId));
        webview.loadUrl(String.format("https://app-service.example/sp/info/rule?sid=%1$s", shopId));

        //スタンプ未登録の場合は登録を促すメッセージを表示する。
        if (!SharedData.isStamp(getActivity())) {
            stamp_flg = true;
            explain_text.setText("この機能をご利用頂くにはメールアドレス/パスワードを必ずご登録ください。");
            explain_text.setTextColor(Color.RED);
            explain_text.setTextSize(18.0f);
        } else {
            //初回起動の場合にメッセージを変える。
            if (is_first_launch) {
                explain_text.setText("プロフィールを登録してお店からお得な最新情報・クーポンをチェックしよう！");
            }
        }
        //stampの値をtrueへ変更
        SharedData.setStamp(getActivity(), true);
        //性別spinner
        gender.setSelection(1);
        //誕生日datePicker設定
        Calendar c = stringToCalendar("1990-01-01", "yyyy-MM-dd");
        birthday_picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        //保存済みのユーザ情報を取得
        name = SharedData.getName(getActivity());
        kana = SharedData.getKana(getActivity());

        tel = SharedData.getTel(getActivity());
        genderIndex = SharedData.getGender(getActivity());
        birthday = SharedData.getBirthDay(getActivity());

        dialog.setTitle(R.string.user_insert);

        return_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //利用規約を戻るボタンで隠す
                ruleOff();
            }
        });
        //誕生日セット
        if (birthday != null && birthday.length() != 0) {
            c = stringToCalendar(birthday, "yyyy-MM-dd");
            birthday_picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }
        //性別セット
        if (genderIndex != null) {

            Spinner spinner = (Spinner) dialog.findViewById(R.id.gender_spinner);
            // "" or "2" selects position 1, and any other value selects position 0. This matches
            // the OK mapping, so a saved "1" gives position 0 and is resent as "1".
            if (genderIndex.equals("") || genderIndex.equals("2")) {
                spinner.setSelection(1);
            } else {
                spinner.setSelection(0);
            }
        }

        //名前セット
        nameText.setText(name);

        //tel
        telText.setText(tel);

        //名前フリガナ
        kanaText.setText(kana);

        cancelBtn.setText(R.string.button_cancel);


        // Tapping the text beside the checkbox opens the terms view; the return button brings the
        // form back.
        checkBox_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //利用規約を表示する。
                ruleOn();
                return;
            }
        });


        //初回起動フラグを落とす。
        SharedData.setFirstSegment(getActivity(), false);
        // Checks run in this order: terms checkbox, kana, required questions, kana again. Every
        // early exit turns the button back on; on a full submit the button stays off until a
        // callback calls result() or result_error().
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                //二重送信防止の為、送信ボタンを一旦グレーアウトする。
                okBtn.setEnabled(false);

                //利用規約に同意していなければ、登録させない
                if (!checkBox.isChecked()) {
                    Toast.makeText(getActivity(), getString(R.string.msg_check_error),
                            Toast.LENGTH_LONG).show();
                    //利用規約同意エラーの場合も送信ボタンを有効にする。
                    okBtn.setEnabled(true);
                    return;
                }

                //誕生日
                birthday = dateStringFormat(birthday_picker.getYear(), birthday_picker.getMonth()
                        , birthday_picker.getDayOfMonth());

                //取得
                gender = (Spinner) dialog.findViewById(R.id.gender_spinner);

                //取得
                if (gender.getSelectedItemPosition() == 0) {
                    genderIndex = "1";
                } else {
                    genderIndex = "2";
                }
                //名前
                if (nameText != null) {
                    name = nameText.getText().toString().trim();
                }
                //かな
                String check = "";
                if (kanaText != null && isDispKana) {
                    kana = kanaText.getText().toString().trim();
                    // The whole trimmed string must consist of characters from U+30A0 to U+30FF.
                    // "ヤマダ" passes; "やまだ", an empty string and "ヤマダ タロウ" (the space is outside the
                    // range) fail. The boolean result is turned into the text "true" or "false"
                    // before the comparison.
                    Pattern p = Pattern.compile("^[\\u30A0-\\u30FF]+$");
                    Matcher m = p.matcher(kana);
                    check = String.valueOf(m.find());
                    if (!check.equals("true")) {
                        Toast.makeText(getActivity(), label_kana.getText() + "にはカタカナを入力してください", Toast.LENGTH_LONG).show();
                        //カタカナエラーの場合も送信ボタンを有効にする。
                        okBtn.setEnabled(true);
                        return;
                    }
                }
                //電話
                if (telText != null) {
                    tel = telText.getText().toString().trim();
                }

                String message = "";

                // Walks the ListView's attached row views rather than the adapter's items, so only
                // rows currently laid out are checked.
                int profileQuestionItemCount = profileQuestionList.getChildCount();

                //質問項目が必須ならば空のチェックをして必須以外の場合、とりあえずそのまま送信（テスト）
                for (int i = 0; i < profileQuestionItemCount; i++) {
                    String checkName = "";
                    View reqRow = profileQuestionList.getChildAt(i);
                    //--- 詳細制約を取得
                    TextView koumoku_type_id = (TextView) reqRow.findViewById(R.id.koumoku_type_id);
                    TextView requireFlgTxt = (TextView) reqRow.findViewById(R.id.requireFlg);

                    //質問項目の種別ID
                    int typeId;
                    // A parse failure or a missing view in a row is caught below and only logged,
                    // so that row adds no message.
                    try {
                        typeId = Integer.parseInt(koumoku_type_id.getText().toString());
                        switch (typeId) {
                            // Free-text question: if it is required and empty, a line is added to
                            // the message.
                            case 1:
                                EditText freeWord = (EditText) reqRow.findViewById(R.id.profileQuestionFreeWord);
                                TextView title1 = (TextView) reqRow.findViewById(R.id.questionTitle);
                                if (requireFlgTxt.getText().toString().equals("1") && freeWord.getText().length() == 0) {
                                    message += title1.getText() + "を入力してください。\n";
                                }
                                //テスト
                                Log.i("Question: ", "1 free word");
                                break;
                            case 2:
                                TextView title2 = (TextView) reqRow.findViewById(R.id.questionTitle);
                                TextView item_id_2 = (TextView) reqRow.findViewById(R.id.item_id);
                                checkName = item_id_2.getText().toString();
                                // The field is replaced with the adapter's current map of
                                // single-select choices, keyed by item_id text.
                                selectedIdHashMap = profileQuestionAdapter.getSelectedIdHashMap();
                                // The single-select map is keyed by the row's item_id text. A
                                // question left on the placeholder has no entry.
                                Object selected = selectedIdHashMap.get(checkName);

                                if (requireFlgTxt.getText().toString().equals("1") && selected == null) {
                                    message += title2.getText() + "を選択してください。\n";
                                }
                                //テスト
                                Log.i("Question: ", "2 select");
                                break;
                            case 3:
                                TextView title3 = (TextView) reqRow.findViewById(R.id.questionTitle);
                                TextView item_id_3 = (TextView) reqRow.findViewById(R.id.item_id);
                                checkName = item_id_3.getText().toString();
                                multiSelectedIdsHashMap = profileQuestionAdapter.getMultiSelectedIdHashMap();
                                // The adapter's multi-select map is cast to a list of chosen ids.
                                // A null or empty list fails a required question.
                                ArrayList<String> multiSelectedIds = (ArrayList<String>) multiSelectedIdsHashMap.get(checkName);
                                if (requireFlgTxt.getText().toString().equals("1") && (multiSelectedIds == null || multiSelectedIds.size() == 0)) {
                                    message += title3.getText() + "を選択してください。\n";
                                }
                                //テスト
                                Log.i("Question: ", "3 multi select");
                                break;
                            // Number question: it is checked the same way as free text, by length
                            // only.
                            case 4:
                                EditText proNumber = (EditText) reqRow.findViewById(R.id.profileQuestionNumber);
                                TextView title4 = (TextView) reqRow.findViewById(R.id.questionTitle);
                                if (requireFlgTxt.getText().toString().equals("1") && proNumber.getText().length() == 0) {
                                    message += title4.getText() + "を入力してください。\n";
                                }
                                //テスト
                                Log.i("Question: ", "4 number");
                                break;
                            // Date questions always have a value from their picker, so they are
                            // never flagged.
                            case 5:
                                //テスト
                                Log.i("Question: ", "5 date");
                                break;
                        }
                    } catch (Exception e) {
                        Log.e("質問項目の必須チェック Error:", e.toString());
                    }
                }

                //かな
                if (kanaText != null && isDispKana) {
                    kana = kanaText.getText().toString().trim();
                    Pattern p = Pattern.compile("^[\\u30A0-\\u30FF]+$");
                    Matcher m = p.matcher(kana);
                    check = String.valueOf(m.find());
                    if (!check.equals("true")) {
                        Toast.makeText(getActivity(), label_kana.getText() + "にはカタカナを入力してください", Toast.LENGTH_LONG).show();
                        //カタカナエラーの場合も送信ボタンを有効にする。
                        okBtn.setEnabled(true);
                        return;
                    }
                }

                // All missing-answer lines are shown in one long Toast, one line per question; for
                // example, two empty required questions give two lines.
                if (!message.equals("")) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    okBtn.setEnabled(true);
                } else {
                    // Only non-null values are added, but msid is always included.
                    RequestParams param = new RequestParams();

                    if (name != null) param.add(PARAM_NAME, name);
                    if (kana != null) param.add(PARAM_KANA, kana);
                    if (tel != null) param.add(PARAM_TEL, tel);

                    if (birthday != null) param.add(PARAM_BIRTHDAY, birthday);
                    if (genderIndex != null) param.add(PARAM_GENDER, genderIndex);

                    param.add("msid", shopId);

                    // The API key is joined into the format string before String.format runs, so
                    // any % in it would be read as a format code; shopId and the device UUID fill
                    // %1$s and %2$s.
                    HttpUtils.post(
                            String.format("https://app-service.example/api/user/regist?key=" + getString(R.string.api_key) + "&msid=%1$s&uid=%2$s",
                                    shopId,
                                    SharedData.getUUID(getActivity().getApplicationContext())),
                            param, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    try {
                                        //--- ログ出力
                                        Log.i("onSuccess", response.toString());

                                        // The second request sends key and uid as form fields
                                        // along with the basic values, and the answers go in
                                        // "contents".
                                        final RequestParams addProfileParam = new RequestParams();
                                        addProfileParam.add("msid", shopId);
                                        addProfileParam.add("key", getActivity().getApplicationContext().getString(R.string.api_key));
                                        addProfileParam.add("uid", SharedData.getUUID(getActivity().getApplicationContext()));
                                        addProfileParam.add("name", name);
                                        addProfileParam.add("kana", kana);
                                        addProfileParam.add("birthday", birthday);
                                        addProfileParam.add("gender", genderIndex);

                                        // Each entry has the form {"item_id": id, "value": [ ...
                                        // ]}. The order is gender, birthday, kana, name, then one
                                        // entry per attached question row, for example
                                        // {"item_id":"gender","value":["2"]}.
                                        JSONArray contents = new JSONArray();
                                        try {
                                            String checkName = "";
                                            //★★★★★新規登録項目をセット
                                            JSONObject genderSet = new JSONObject();
                                            genderSet.put("item_id", "gender");
                                            JSONArray genderValue = new JSONArray();
                                            genderValue.put(genderIndex);
                                            genderSet.put("value", genderValue);
                                            contents.put(genderSet);

                                            JSONObject birthdaySet = new JSONObject();
                                            birthdaySet.put("item_id", "birthday");
                                            JSONArray birthdayValue = new JSONArray();
                                            // birthday was just set by dateStringFormat in the OK
                                            // handler, so it is non-null here.
                                            birthdayValue.put(birthday.toString());
                                            birthdaySet.put("value", birthdayValue);
                                            contents.put(birthdaySet);

                                            JSONObject kanaSet = new JSONObject();
                                            kanaSet.put("item_id", "kana");
                                            JSONArray kanaValue = new JSONArray();
                                            kanaValue.put(kana);
                                            kanaSet.put("value", kanaValue);
                                            contents.put(kanaSet);

                                            JSONObject nameSet = new JSONObject();
                                            nameSet.put("item_id", "name");
                                            JSONArray nameValue = new JSONArray();
                                            nameValue.put(name);
                                            nameSet.put("value", nameValue);
                                            contents.put(nameSet);

                                            // Counts the attached rows again, just like the check
                                            // loop, so the rows sent match the rows that were
                                            // checked.
                                            int profileQuestionItemCount = profileQuestionList.getChildCount();
                                            Log.i("question count: ", String.valueOf(profileQuestionItemCount));
                                            for (int i = 0; i < profileQuestionItemCount; i++) {
                                                View reqRow = profileQuestionList.getChildAt(i);
                                                //--- 詳細制約を取得
                                                TextView koumoku_type_id = (TextView) reqRow.findViewById(R.id.koumoku_type_id);
                                                TextView requireFlgTxt = (TextView) reqRow.findViewById(R.id.requireFlg);

                                                //質問項目の種別ID
                                                int typeId;

                                                // Each row has its own try, so one broken row is
                                                // logged and left out while the other rows are still
                                                // added.
                                                try {
                                                    Log.i("koumoku_type_id: ", koumoku_type_id.getText().toString());
                                                    typeId = Integer.parseInt(koumoku_type_id.getText().toString());
                                                    switch (typeId) {
                                                        case 1:
                                                            EditText freeWord = (EditText) reqRow.findViewById(R.id.profileQuestionFreeWord);
                                                            TextView title1 = (TextView) reqRow.findViewById(R.id.questionTitle);
                                                            TextView item_id_1 = (TextView) reqRow.findViewById(R.id.item_id);

                                                            JSONObject jsonFreeWord = new JSONObject();
                                                            jsonFreeWord.put("item_id", item_id_1.getText().toString());
                                                            JSONArray jsonFreeWordValue = new JSONArray();
                                                            jsonFreeWordValue.put(freeWord.getText().toString());
                                                            jsonFreeWord.put("value", jsonFreeWordValue);
                                                            contents.put(jsonFreeWord);
                                                            //テスト
                                                            Log.i("Question value: ", "1 free word");
                                                            break;
                                                        case 2:
                                                            TextView title2 = (TextView) reqRow.findViewById(R.id.questionTitle);
                                                            TextView item_id_2 = (TextView) reqRow.findViewById(R.id.item_id);
                                                            checkName = item_id_2.getText().toString();

                                                            JSONObject jsonSelect = new JSONObject();
                                                            jsonSelect.put("item_id", item_id_2.getText().toString());
                                                            JSONArray jsonValue = new JSONArray();
                                                            selectedIdHashMap = profileQuestionAdapter.getSelectedIdHashMap();
                                                            // A single-select with no map entry makes toString
                                                            // throw; the catch below then leaves that row out of
                                                            // contents, which only happens for optional
                                                            // questions because required ones were blocked
                                                            // earlier.
                                                            String selected = selectedIdHashMap.get(checkName).toString();
                                                            jsonValue.put(selected);
                                                            jsonSelect.put("value", jsonValue);
                                                            contents.put(jsonSelect);
                                                            //テスト
                                                            Log.i("Question value: ", "2 select");
                                                            break;
                                                        case 3:
                                                            TextView item_id_3 = (TextView) reqRow.findViewById(R.id.item_id);
                                                            checkName = item_id_3.getText().toString();
                                                            multiSelectedIdsHashMap = profileQuestionAdapter.getMultiSelectedIdHashMap();
                                                            ArrayList<String> multiSelectedIds = (ArrayList<String>) multiSelectedIdsHashMap.get(checkName);

                                                            JSONObject jsonMulti = new JSONObject();
                                                            jsonMulti.put("item_id", item_id_3.getText().toString());
                                                            JSONArray jsonMultiValue = new JSONArray();

                                                            // An unanswered multi-select is still sent, with an
                                                            // empty value array.
                                                            if (multiSelectedIds != null) {
                                                                for (int index = 0; index < multiSelectedIds.size(); index++) {
                                                                    jsonMultiValue.put(multiSelectedIds.get(index));
                                                                }
                                                            }

                                                            jsonMulti.put("value", jsonMultiValue);
                                                            contents.put(jsonMulti);
                                                            //テスト
                                                            Log.i("Question: ", "3 multi select");
                                                            break;
                                                        case 4:
                                                            EditText proNumber = (EditText) reqRow.findViewById(R.id.profileQuestionNumber);
                                                            TextView item_id_4 = (TextView) reqRow.findViewById(R.id.item_id);
                                                            JSONObject jsonNumber = new JSONObject();
                                                            jsonNumber.put("item_id", item_id_4.getText().toString());
                                                            JSONArray jsonNumberValue = new JSONArray();
                                                            jsonNumberValue.put(proNumber.getText().toString());
                                                            jsonNumber.put("value", jsonNumberValue);
                                                            contents.put(jsonNumber);
                                                            //テスト
                                                            Log.i("Question: ", "4 number");
                                                            break;
                                                        case 5:
                                                            DatePicker datePicker_date = (DatePicker) reqRow.findViewById(R.id.datePicker);
                                                            TextView item_id_date = (TextView) reqRow.findViewById(R.id.item_id);
                                                            // Hidden per-row flags set to "true" decide which
                                                            // date parts are sent.
                                                            boolean canSendYear = ((TextView) reqRow.findViewById(R.id.yearFlg)).getText().toString().equals("true");
                                                            boolean canSendMonth = ((TextView) reqRow.findViewById(R.id.monthFlg)).getText().toString().equals("true");
                                                            boolean canSendDay = ((TextView) reqRow.findViewById(R.id.dayFlg)).getText().toString().equals("true");
                                                            String dateValue = "";
                                                            // Year, then two-digit month (+1 because picker
                                                            // months count from 0), then two-digit day, each
                                                            // only when its flag is set. For year 2001, month
                                                            // index 1 and day 3 with all flags the result is
                                                            // "20010203"; with only month and day it is "0203";
                                                            // with no flags it is "".
                                                            if (canSendYear) {
                                                                dateValue += String.valueOf(datePicker_date.getYear());
                                                            }
                                                            if (canSendMonth) {
                                                                String value = String.valueOf(datePicker_date.getMonth() + 1);
                                                                if (value.length() == 1) {
                                                                    dateValue += "0" + value;
                                                                } else {
                                                                    dateValue += value;
                                                                }
                                                            }
                                                            if (canSendDay) {
                                                                String value = String.valueOf(datePicker_date.getDayOfMonth());
                                                                if (value.length() == 1) {
                                                                    dateValue += "0" + value;
                                                                } else {
                                                                    dateValue += value;
                                                                }
                                                            }

                                                            Log.i("datePicker", dateValue.toString());
                                                            JSONObject jsonDate = new JSONObject();
                                                            jsonDate.put("item_id", item_id_date.getText().toString());
                                                            JSONArray jsonDateValue = new JSONArray();
                                                            jsonDateValue.put(dateValue);
                                                            jsonDate.put("value", jsonDateValue);
                                                            contents.put(jsonDate);
                                                            //テスト
                                                            Log.i("Question: ", "5 date");
                                                            break;
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("post value Error:", e.toString());
                                                }
                                            }
                                        } catch (JSONException e) {
                                            Log.e("Post valuse set", e.toString());
                                        }
                                        Log.i("param 'contents'; ", contents.toString());
                                        // The whole array is sent as one JSON string in a single
                                        // form field.
                                        addProfileParam.add("contents", contents.toString());

                                        //--- ログ出力。サーバーに問い合わせを行う。
                                        Log.i("SERVICE API: ", "Profile Post Api Params.");
                                        // The profile update starts only after the registration
                                        // POST succeeds, so the two requests always run in this
                                        // order.
                                        HttpUtils.post("https://app-service.example" + "/api/shop/update-profiles",
                                                addProfileParam, new JsonHttpResponseHandler() {
                                                    @Override
                                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                        try {
                                                            Log.i("onSuccess", response.get("status").toString());
                                                            //--- ログ出力
                                                            Log.i("onSuccess", response.toString());

                                                            // The status is compared as text: a numeric 200
                                                            // becomes "200" and passes. A missing "status"
                                                            // throws JSONException and leads to result_error.
                                                            if (response.get("status").toString().equals("200")) {
                                                                //--- DialogFragmentを消す
                                                                result();
                                                            } else {
                                                                // Any other status shows a short failure Toast and
                                                                // lets the user try again.
                                                                Toast.makeText(getActivity(), "更新に失敗", Toast.LENGTH_SHORT).show();
                                                                okBtn.setEnabled(true);
                                                            }
                                                        } catch (JSONException e) {
                                                            Log.e("SERVICE APP: ", e.toString());
                                                            result_error();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                                                        // An HTTP or parse failure of the profile update
                                                        // shows the general error and turns the button back
                                                        // on.
                                                        Log.e("SERVICE API: ", "Image Upload Err." + response);
                                                        result_error();
                                                    }
                                                });
                                    } catch (Exception e) {
                                        Log.e("SERVICE APP: ", e.toString());
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                                    Log.e("SERVICE API: ", "Image Upload Err." + response);
                                    // A failed registration POST never sends the profile update.
                                    result_error();
                                }
                            });
                }
                return;
            }
        });

        // The query carries shopId, the API key and the device UUID in positions 1 to 3.
        String path = String.format("/api/shop/getprofileitems?msid=%1$s&key=%2$s&uid=%3$s"
                , shopId
                , getString(R.string.api_key)
                , SharedData.getUUID(getActivity().getApplicationContext()));
        // Rebuilt on each dialog creation, so questions from an earlier dialog are not kept.
        questions = new ArrayList<JSONObject>();

        HttpUtils.get("https://app-service.example" + path, new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i("onResponseTEST: ", response.toString());
                try {
                    // A missing "items" key throws JSONException, which is logged; the height
                    // adjustment below still runs.
                    JSONArray jsonQuestions = (JSONArray) response.get("items");
                    for (int i = 0; i < jsonQuestions.length(); i++) {
                        JSONObject question = jsonQuestions.getJSONObject(i);
                        questions.add(question);
                        Log.i("getprofileitems: ", question.toString());
                    }
                    int length = questions.size();
                    // With no questions, the method returns before setting the adapter and skips
                    // the height adjustment.
                    if (length <= 0) return;
                    // The adapter is set first so the rows added by displayQuestion show up at
                    // once.
                    profileQuestionList.setAdapter(profileQuestionAdapter);
                    for (int i = 0; i < length; i++) {
                        JSONObject item = questions.get(i);
                        // Each question is added one at a time, and the list is notified and
                        // scrolled after each add.
                        displayQuestion(item);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("onResponse: ", e.getMessage());
                }

                //リストの高さ調整
                int totalHeight = profileQuestionList.getPaddingTop() + profileQuestionList.getPaddingBottom();
                for (int i = 0; i < profileQuestionAdapter.getCount(); i++) {
                    View listItem = profileQuestionAdapter.getView(i, null, profileQuestionList);
                    if (listItem instanceof ViewGroup) {
                        // Rows built with a null parent get WRAP_CONTENT layout params before they
                        // are measured.
                        listItem.setLayoutParams(new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                    }
                    listItem.measure(0, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
                ViewGroup.LayoutParams params = profileQuestionList.getLayoutParams();
                params.height = totalHeight + (profileQuestionList.getDividerHeight() * (profileQuestionAdapter.getCount() - 1));
                profileQuestionList.setLayoutParams(params);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e("Api call Error!!!!!!!!!", throwable.toString());
                Log.e("Api call Error!!!!!!!!!", responseString.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("JSON Api call Error!!!", throwable.toString());
                Log.e("JSON Api call Error!!!", String.valueOf(errorResponse));
            }
        });

        // Closes the dialog without saving or sending anything; the stamp and first-launch flags
        // were already written.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Called only after the profile update returns status 200. It saves the values that were just
     * sent, with gender passed through String.valueOf, and then closes the dialog.
     */
    public void result() {
        //--- Toastで完了を知らせる
        Toast.makeText(getActivity(), getString(R.string.msg_regist_complete), Toast.LENGTH_SHORT).show();

        //--- 端末にも保存しておく
        SharedData.setName(getActivity(), name);
        SharedData.setKana(getActivity(), kana);
        SharedData.setTel(getActivity(), tel);
        SharedData.setBirthDay(getActivity(), birthday);
        SharedData.setGender(getActivity(), String.valueOf(genderIndex));

        //--- DialogFragmentを消す
        dismiss();
    }

    /**
     * Shared by every failing callback, so the user can submit again after an error.
     */
    public void result_error() {
        //--- Toastでエラーを知らせる
        Toast.makeText(getActivity(), getString(R.string.msg_error), Toast.LENGTH_SHORT).show();

        //エラーの場合も送信ボタンを有効にする。
        okBtn.setEnabled(true);
    }

    /**
     * stringToCalendar
     */
    public Calendar stringToCalendar(String date, String format) {
        // DateFormat を生成
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.JAPAN);
        // 書式を指定
        dateFormat.applyPattern(format);
        // String → Date
        Date d;
        // The formatter is created with Locale.JAPAN and then given the caller's pattern. A
        // ParseException is rethrown unchecked, so bad input ends the caller; "1990-01-01" becomes
        // midnight on January 1, 1990 in the default time zone.
        try {
            // 変換処理
            d = dateFormat.parse(date);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

        // Date → Calendar
        Calendar c = Calendar.getInstance();
        // Both the Calendar and the formatter use the default time zone, so the year, month and
        // day fields match the parsed text.
        c.setTime(d);
        return c;
    }

    /**
     * dateStringFormat
     */
    public String dateStringFormat(int year, int month, int day) {
        // Starts from the current time and replaces only year, month (0-based) and day, so the
        // time of day has no effect on the formatted string; 1990, 0, 1 gives "1990-01-01".
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // Built the same way as in stringToCalendar, so formatting and parsing use the same
        // pattern and locale.
        SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.JAPAN);
        dateFormat.applyPattern("yyyy-MM-dd");
        return dateFormat.format(calendar.getTime());
    }


    /**
     * 利用規約をオンに変更
     */
    public void ruleOn() {
        // Shows the terms page and return button and hides the form rows and both buttons. Views
        // not named here, such as the question list and phone field, keep their visibility.
        if (webview != null) webview.setVisibility(View.VISIBLE);
        if (return_button != null) return_button.setVisibility(View.VISIBLE);
        if (explain_text != null) explain_text.setVisibility(View.GONE);
        if (birthday_text != null) birthday_text.setVisibility(View.GONE);
        if (birthday_picker != null) birthday_picker.setVisibility(View.GONE);
        if (gender_layout != null) gender_layout.setVisibility(View.GONE);
        if (rule_layout != null) rule_layout.setVisibility(View.GONE);
        if (nameText != null) nameText.setVisibility(View.GONE);
        if (kanaText != null) kanaText.setVisibility(View.GONE);
        if (label_name != null) label_name.setVisibility(View.GONE);
        if (label_kana != null) label_kana.setVisibility(View.GONE);
        if (label_birthday != null) label_birthday.setVisibility(View.GONE);
        if (cancelBtn != null) cancelBtn.setVisibility(View.GONE);
        if (okBtn != null) okBtn.setVisibility(View.GONE);

    }

    /**
     * 利用規約をオフに変更
     */
    public void ruleOff() {
        // Sets every view listed here to VISIBLE, including the name and kana rows that
        // onCreateDialog hid when their labels were missing.
        if (webview != null) webview.setVisibility(View.GONE);
        if (return_button != null) return_button.setVisibility(View.GONE);
        if (explain_text != null) explain_text.setVisibility(View.VISIBLE);
        if (birthday_text != null) birthday_text.setVisibility(View.VISIBLE);
        if (birthday_picker != null) birthday_picker.setVisibility(View.VISIBLE);
        if (nameText != null) nameText.setVisibility(View.VISIBLE);
        if (kanaText != null) kanaText.setVisibility(View.VISIBLE);
        if (label_name != null) label_name.setVisibility(View.VISIBLE);
        if (label_kana != null) label_kana.setVisibility(View.VISIBLE);
        if (label_birthday != null) label_birthday.setVisibility(View.VISIBLE);
        if (gender_layout != null) gender_layout.setVisibility(View.VISIBLE);
        if (rule_layout != null) rule_layout.setVisibility(View.VISIBLE);
        if (cancelBtn != null) cancelBtn.setVisibility(View.VISIBLE);
        if (okBtn != null) okBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one question to the adapter and refreshes the list right away.
     */
    public void displayQuestion(JSONObject item){
        profileQuestionAdapter.add(item);
        profileQuestionAdapter.notifyDataSetChanged();
        scroll();
    }

    private void scroll(){
        // Moves the selection to the last item; with one question the position is 0.
        profileQuestionList.setSelection( profileQuestionList.getCount() - 1);
    }
}
