/*
 * Runs the screen where a user registers or edits a profile, starting from an asynchronous fetch
 * of the profile item definitions. onCreate shows a blocking progress dialog and fetches the
 * definitions; only a successful response calls settingColumns, which sets the layout, fills the
 * fixed fields (name, kana, tel, birthday, gender), loads the extra questions into the list
 * adapter and wires the buttons. The OK handler copies widget values into the shared fields name,
 * kana, tel, birthday and genderIndex, checks kana and required questions, then calls onOk
 * directly on first start-up or shows a confirmation dialog. onOk posts the registration, its
 * success calls profileRegist to post every answer, and a "200" status there calls result, which
 * stores the values in SharedData and, on first start-up, loads the top menu to pick the next
 * screen.
 */
package com.zenlanex.chain.tac03449;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zenlanex.chain.tac03449.actionbarcompat.ActionBarActivity;
import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.common.StringUtil;
import com.zenlanex.chain.tac03449.fragment.RuleDialogFragment;
import com.zenlanex.chain.tac03449.item.ProgressDialogEx;
import com.zenlanex.chain.tac03449.util.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Field;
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

public class ProfileActivity extends ActionBarActivity {

    /**
     * Request parameter keys shared by onOk and profileRegist; the name, kana and birthday keys
     * also serve as intent extra keys that settingColumns reads for the field labels.
     */
    private static final String PARAM_BIRTHDAY = "birthday";
    private static final String PARAM_GENDER =  "gender";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_KANA = "kana";
    private static final String PARAM_TEL = "tel";

    /**
     * Set from name_kana_display_flg in settingColumns; together with isDispKana it decides
     * whether the OK handler reads and katakana-checks the kana field.
     */
    private boolean profileNameKanaDisplay; //フリガナ表示

    /**
     * Values that get sent, shared across the flow: settingColumns fills them from the server
     * response, the OK handler overwrites them from the widgets, and onOk, profileRegist and
     * result read them. birthday is kept as yyyy-MM-dd text, and genderIndex is "99", "1", "2" or
     * "3" when taken from the spinner. null means "not supplied", and onOk leaves out any
     * parameter that is still null.
     */
    private String birthday = null;
    private String genderIndex = null;
    private String name = null;
    private String kana = null;
    private String tel = null;

    /**
     * View references stay null until settingColumns binds them after the profile-items response,
     * so no handler that uses them can run before that.
     */
    private Spinner gender = null;
    private TextView nameText = null;
    private TextView kanaText = null;
    private TextView telText = null;
    private TextView checkBox_text = null;
    private WebView webview = null;
    private Button return_button = null;
    private LinearLayout restore_info_button = null;
    private LinearLayout restore_info = null;
    private TextView account_id = null;
    private TextView birthday_text = null;
    private TextView label_name = null;
    private TextView label_kana = null;
    private TextView label_birthday = null;

    private DatePicker birthday_picker = null;
    private LinearLayout gender_layout = null;
    private LinearLayout birthday_layout = null;
    private LinearLayout columns = null;
    private LinearLayout rule_layout = null;
    private LinearLayout footer = null;
    private Button cancelBtn = null;
    private TextView birthdayRequiredText = null;
    private TextView genderRequiredText = null;
    private Button okBtn = null;
    private LinearLayout restore_button = null;

    /**
     * Filled from the shop_main_id resource in settingColumns; ruleOn, the rule page URL and onOk
     * all read it, so they depend on settingColumns having run first.
     */
    private String shopId = null;
    private boolean stamp_flg = false;
    /**
     * Both start true and are cleared in settingColumns when the server turns the matching field
     * off; isDispKana also gates kana validation on OK.
     */
    private boolean isDispName = true;
    private boolean isDispKana = true;

    /**
     * Each child row of this list is read directly, both by the OK-time required check and by
     * profileRegist; the adapter holds the question JSON objects.
     */
    private ListView profileQuestionList;
    private ArrayList<JSONObject> questions;
    private ProfileQuestionsAdapter profileQuestionAdapter;
    private LinearLayout updateColumn;
    /**
     * Raw maps that are replaced by the adapter's own maps each time a check or profileRegist
     * reads them. Both are keyed by the item_id text of a row: the single map holds the chosen id
     * and the multi map holds an ArrayList<Integer> of chosen ids.
     */
    private HashMap multiSelectedIdsHashMap = new HashMap();
    private HashMap selectedIdHashMap = new HashMap();

    /**
     * 処理中ダイアログ
     */
    private ProgressDialogEx loading = null;

    //位置情報パーミッション
    static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    /**
     * Builds nothing visible except the title and progress dialog; the layout appears only once
     * the profile-items request succeeds and settingColumns runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // パーミッションチェック
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous, so loading continues without waiting for the user's
            // answer.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }

        // The start-up flag marks first-time registration: it picks the title, hides the home
        // icon, and elsewhere also blocks back navigation and changes which buttons appear.
        if (SharedData.isStartUp(this)) {
            setTitle(R.string.user_new_profile);
            getActionBar().setDisplayShowHomeEnabled(false);
        } else {
            setTitle(R.string.user_profile);
            // 戻るアイコン
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setLogo(R.drawable.arrow_header);
            }
        }

        /* 表示開始 */
        loading = new ProgressDialogEx(this);
        // Making the dialog non-cancelable blocks input until one of the callbacks below dismisses
        // it.
        loading.setCancelable(false);
        loading.show();

        // Positional placeholders fill in msid, key and uid in that order; the UUID identifies
        // this install to the server.
        String url = String.format("/api/shop/getprofileitems?msid=%1$s&key=%2$s&uid=%3$s", getString(R.string.shop_main_id), getString(R.string.api_key), SharedData.getUUID(getApplicationContext()));

        // Created before the request because settingColumns appends the returned items to this
        // list.
        questions = new ArrayList<JSONObject>();
        // The timeout is 60000 ms, that is 60 seconds, and is set on HttpUtils before the request
        // is issued.
        HttpUtils.setTimeout(60000);
        // The request is asynchronous: onCreate returns straight away and one of the callbacks
        // below runs later.
        HttpUtils.get("https://coupon-api.example" + url, new RequestParams(), new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loading.dismiss();
                settingColumns(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                loading.dismiss();
                Log.e("Api call Error!!!!!!!!!", e.toString());
                Log.e("Api call Error!!!!!!!!!", res.toString());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                loading.dismiss();
                Log.e("JSON Api call Error!!!", e.toString());
                Log.e("JSON Api call Error!!!", String.valueOf(response));
            }
        });


    }

    /**
     * dateText must match pattern. Unparsable text is rethrown as an unchecked RuntimeException, so
     * callers pass only yyyy-MM-dd strings.
     */
    public Calendar stringToCalendar(String dateText, String pattern) {

        Date date = null;
        // The Japanese medium-date instance is cast only to reuse its SimpleDateFormat;
        // applyPattern then replaces its pattern entirely.
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.JAPAN);
        format.applyPattern(pattern);
        try {
            date = format.parse(dateText);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        // Calendar.getInstance uses the default time zone, so for example "1990-01-01" gives YEAR
        // 1990, MONTH 0 (zero-based) and DAY_OF_MONTH 1.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /**
     * Turns DatePicker values back into the yyyy-MM-dd text used for birthday. month is
     * zero-based, so (1990, 0, 5) gives "1990-01-05". The calendar starts at the current time, but
     * only the date part is formatted.
     */
    public String dateStringFormat(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        SimpleDateFormat format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.JAPAN);
        format.applyPattern("yyyy-MM-dd");
        return format.format(cal.getTime());
    }

    /**
     * Opens the rule dialog for the current shop when checkBox_text is tapped; shopId must already
     * be set by settingColumns.
     */
    public void ruleOn() {
        RuleDialogFragment dialog = new RuleDialogFragment();
        Bundle args = new Bundle();
        args.putString("shopId", shopId);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), "");
    }

    public void ruleOff() {

    }

    /**
     * Appends one question to the adapter, refreshes the list, then moves the selection to the
     * last row so the new question is on screen.
     */
    public void displayQuestion(JSONObject question) {

        profileQuestionAdapter.add(question);
        profileQuestionAdapter.notifyDataSetChanged();
        scroll();
    }

    private void scroll() {
        profileQuestionList.setSelection(profileQuestionList.getCount() - 1);
    }

    /**
     * Runs only after update-profiles answers with status "200". It promotes the temporary
     * question type to the stored one, then saves the submitted values; if genderIndex is null,
     * String.valueOf stores the text "null".
     */
    public void result() {
        // トーストの表示
        SharedData.setQuestionType(getApplicationContext(), SharedData.getQuestionTypeTmp(getApplicationContext()));
        Toast.makeText(getApplicationContext(), getString(R.string.msg_regist_complete), Toast.LENGTH_SHORT).show();
        SharedData.setName(getApplicationContext(), name);
        SharedData.setKana(getApplicationContext(), kana);
        SharedData.setTel(getApplicationContext(), tel);
        SharedData.setBirthDay(getApplicationContext(), birthday);
        SharedData.setGender(getApplicationContext(), String.valueOf(genderIndex));

        // The start-up check has to come before setStartUp(false) at the end of this method,
        // because that call clears the flag this branch reads.
        if (SharedData.isStartUp(this)) {
            SharedData.setInitialActivation(this, "1");

            String url = String.format("/api/topmenu?msid=%1$s&key=%2$s", getString(R.string.shop_main_id), getString(R.string.api_key));

            // If any of the four stored talk values is empty, the request asks for branch 1, for
            // example "/api/topmenu?msid=..&key=..&branch_shop_id=1", and the response then fills
            // in whichever values are empty.
            if (SharedData.getTalkShopId(getApplicationContext()).isEmpty()
                    || SharedData.getTalkShopName(getApplicationContext()).isEmpty()
                    || SharedData.getTalkMultiShopFlg(getApplicationContext()).isEmpty()
                    || SharedData.getTalkMovieFlg(getApplicationContext()).isEmpty()) {
                url += "&branch_shop_id=" + 1;
            }

            Log.i("get menu info", "https://coupon-api.example" + url);
            HttpUtils.get("https://coupon-api.example" + url, new RequestParams(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Each getString throws JSONException when its key is missing; the catch below
                    // then falls back to MenuActivity.
                    try {
                        // アプリヘッダー情報
                        Log.i("NINFO", response.toString());
                        SharedData.setHeaderImagePath(getApplicationContext(), response.getString("top_menu_header_image_path"));
                        SharedData.setHeaderTextColor(getApplicationContext(), response.getString("top_menu_heder_text_color"));
                        SharedData.setHeaderColor(getApplicationContext(), response.getString("top_menu_header_color"));

                        // Each talk value is written only while empty, so values already stored
                        // always win over the response.
                        if (SharedData.getTalkMultiShopFlg(getApplicationContext()).isEmpty()) {
                            SharedData.setTalkMultiShopFlg(getApplicationContext(), response.getString("multi_flg"));
                        }

                        if (SharedData.getTalkMovieFlg(getApplicationContext()).isEmpty()) {
                            SharedData.setTalkMovieFlg(getApplicationContext(), response.getString("talk_movie_flg"));
                        }
                        if (SharedData.getTalkShopId(getApplicationContext()).isEmpty()) {
                            SharedData.setTalkShopId(getApplicationContext(), response.getString("branch_shop_id"));
                        }
                        if (SharedData.getTalkShopName(getApplicationContext()).isEmpty()) {
                            SharedData.setTalkShopName(getApplicationContext(), response.getString("branch_shop_name"));
                        }

                        // initial_type "6" opens the talk timeline with the show-top flag set; any
                        // other value leaves the choice of next screen to
                        // ActivityUtils.switchIntroduceBenefit.
                        if (response.getString("initial_type").equals("6")) {
                            SharedData.setTalkShowTop(getApplicationContext(), "1");
                            Intent intent = new Intent(ProfileActivity.this, TalkTimelineActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        } else {
                            ActivityUtils activityUtils = new ActivityUtils();
                            activityUtils.switchIntroduceBenefit(ProfileActivity.this);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            finish();
                        }
                    } catch (Exception e) {
                        Log.i("NINFO", e.toString());
                        startActivity(new Intent(ProfileActivity.this, MenuActivity.class));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable e) {
                    // 通信失敗
                    Log.e("Api call Error!!!!!!!!!", e.toString());
                    Log.e("Api call Error!!!!!!!!!", res.toString());
                    Toast.makeText(getApplicationContext(), "予期せぬエラーが発生しました！", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                    Log.e("JSON Api call Error!!!", e.toString());
                    Toast.makeText(getApplicationContext(), "予期せぬエラーが発生しました！", Toast.LENGTH_LONG).show();
                }
            });
        }
        // Runs straight after the top-menu request is sent, not after its reply, so the flag is
        // cleared and finish() is called before either callback runs.
        SharedData.setStartUp(this, false);

        finish();
    }

    /**
     * During start-up no menu resource is inflated, so no hamburger menu appears on the
     * registration form.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // ハンバーガーを表示させない為オーバーライトする

        if (SharedData.isStartUp(this)) {
            return super.onCreateOptionsMenu(menu);
        }

        try {
            // Uses reflection to set the private sHasPermanentMenuKey field of ViewConfiguration
            // to false, so the framework acts as if the device had no hardware menu key; any
            // reflection error is only printed.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // トップのメニュー
        getMenuInflater().inflate(R.menu.common_menu, menu);
        // 下階層のメニュー
        return super.onCreateOptionsMenu(new Hamburger(this, menu).cook());
    }

    /**
     * Swaps the hamburger icon for the close icon while the menu is open, and onPanelClosed swaps
     * it back. Both look the button up by the content description set to the hamburger string; at
     * least one match must exist and the first must be an ImageButton, or get(0) or the cast
     * throws.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {

        String cancel = getString(R.string.hamburger);
        ViewGroup mRootView = (ViewGroup) getWindow().getDecorView();
        ArrayList<View> outViews = new ArrayList<View>();
        mRootView.findViewsWithText(outViews, cancel, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ImageButton imgBtn = ((ImageButton) outViews.get(0));
        imgBtn.setImageDrawable(getResources().getDrawable(R.drawable.batsu));
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {

        String cancel = getString(R.string.hamburger);
        ViewGroup mRootView = (ViewGroup) getWindow().getDecorView();
        ArrayList<View> outViews = new ArrayList<View>();
        mRootView.findViewsWithText(outViews, cancel, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ImageButton imgBtn = ((ImageButton) outViews.get(0));
        imgBtn.setImageDrawable(getResources().getDrawable(R.drawable.hamburger));
        super.onPanelClosed(featureId, menu);
    }

    /**
     * The back key is always consumed; back() then finishes the screen only when not in start-up,
     * so during first registration the back key does nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        if (!SharedData.isStartUp(this)) {
            finish();
        }
    }

    /**
     * The home/up icon goes through the same start-up check, and the item is still passed on to
     * super afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // back
            case android.R.id.home:
                back();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called with the user/regist response, which is only logged. It builds a contents array of
     * {"item_id": id, "value": [..]} objects, such as {"item_id":"gender","value":["1"]}: first
     * the four fixed fields, then one per question row. It then posts that array together with the
     * fixed fields to update-profiles.
     */
    private void profileRegist(JSONObject response) {
        try {
            Log.i("onSuccess", response.toString());

            //formatting json for param
            JSONArray contents = new JSONArray();

            // A JSONException here stops adding entries, but execution carries on past the catch,
            // so the request is still posted with whatever entries were added.
            try {
                JSONObject genderJSONObject = new JSONObject();
                genderJSONObject.put("item_id", "gender");
                JSONArray valueGenderJSONArray = new JSONArray();
                valueGenderJSONArray.put(genderIndex);
                genderJSONObject.put("value", valueGenderJSONArray);
                contents.put(genderJSONObject);

                JSONObject birthdayJSONObject = new JSONObject();
                birthdayJSONObject.put("item_id", "birthday");
                JSONArray valueBirthdayJSONArray = new JSONArray();
                // birthday has to be non-null here, and the OK handler always sets it before onOk
                // runs. Otherwise the NullPointerException is not a JSONException and goes to the
                // outer catch, so nothing is posted.
                valueBirthdayJSONArray.put(birthday.toString());
                birthdayJSONObject.put("value", valueBirthdayJSONArray);
                contents.put(birthdayJSONObject);

                JSONObject kanaJSONObject = new JSONObject();
                kanaJSONObject.put("item_id", "kana");
                JSONArray valueKanaJSONArray = new JSONArray();
                valueKanaJSONArray.put(kana);
                kanaJSONObject.put("value", valueKanaJSONArray);
                contents.put(kanaJSONObject);

                JSONObject nameJSONObject = new JSONObject();
                nameJSONObject.put("item_id", "name");
                JSONArray valueNameJSONArray = new JSONArray();
                valueNameJSONArray.put(name);
                nameJSONObject.put("value", valueNameJSONArray);
                contents.put(nameJSONObject);

                // getChildCount counts only row views attached to the list. settingColumns sizes
                // the list to fit every row so each question has a child here; a row with no child
                // view would not be read.
                int questionTotal = profileQuestionList.getChildCount();
                Log.i("question count: ", String.valueOf(questionTotal));

                for (int questionCount = 0; questionCount < questionTotal; questionCount++) {
                    View questionView = profileQuestionList.getChildAt(questionCount);
                    // Each row keeps its metadata in TextViews: koumoku_type_id picks the case
                    // below and item_id is the key the answer is sent under.
                    TextView koumokuTypeId = (TextView) questionView.findViewById(R.id.koumoku_type_id);
                    TextView requireFlg = (TextView) questionView.findViewById(R.id.requireFlg);

                    // This per-row try means a bad row, such as a non-numeric type, a missing view
                    // or a single choice with no selection, is logged and skipped while the other
                    // rows are still sent. A type outside 1 to 5 adds nothing.
                    try {
                        Log.i("koumoku_type_id: ", koumokuTypeId.getText().toString());
                        switch (Integer.parseInt(koumokuTypeId.getText().toString())) {
                            case 1://自由記述
                                EditText freeWord = (EditText) questionView.findViewById(R.id.profileQuestionFreeWord);
                                TextView questionTitle = (TextView) questionView.findViewById(R.id.questionTitle);
                                String itemId = ((TextView) questionView.findViewById(R.id.item_id)).getText().toString();

                                JSONObject freeWordValueJSONObject = new JSONObject();
                                freeWordValueJSONObject.put("item_id", itemId);
                                JSONArray valueFreeWordJSONArray = new JSONArray();
                                valueFreeWordJSONArray.put(freeWord.getText().toString());
                                freeWordValueJSONObject.put("value", valueFreeWordJSONArray);
                                contents.put(freeWordValueJSONObject);
                                Log.i("Question value: ", "1 free word");
                                break;
                            case 2://単数選択
                                TextView selectTitle = (TextView) questionView.findViewById(R.id.questionTitle);
                                String selectItemId = ((TextView) questionView.findViewById(R.id.item_id)).getText().toString();

                                // The selected id comes from the adapter's map under this row's
                                // item_id. With no selection, get returns null and toString
                                // throws, so the row is skipped by the catch.
                                selectedIdHashMap = profileQuestionAdapter.getSelectedIdHashMap();

                                JSONObject singleSelectValueJSONObject = new JSONObject();
                                singleSelectValueJSONObject.put("item_id", selectItemId);
                                JSONArray selectParams = new JSONArray();
                                selectParams.put(selectedIdHashMap.get(selectItemId).toString());
                                singleSelectValueJSONObject.put("value", selectParams);
                                contents.put(singleSelectValueJSONObject);
                                Log.i("Question value: ", "2 select");
                                break;
                            case 3://複数選択
                                String multiSelectItemId = ((TextView) questionView.findViewById(R.id.item_id)).getText().toString();

                                multiSelectedIdsHashMap = profileQuestionAdapter.getMultiSelectedIdHashMap();
                                // With no entry for this item_id the value array stays empty, so
                                // an unanswered multi-select is still sent as [].
                                ArrayList<Integer> multiSelectedIds = (ArrayList<Integer>) multiSelectedIdsHashMap.get(multiSelectItemId);

                                JSONObject multiSelectValueJSONObject = new JSONObject();
                                multiSelectValueJSONObject.put("item_id", multiSelectItemId);
                                JSONArray multiSelectParams = new JSONArray();
                                if (multiSelectedIds != null) {
                                    for (int si = 0; si < multiSelectedIds.size(); si++) {
                                        multiSelectParams.put(multiSelectedIds.get(si));
                                    }
                                }
                                multiSelectValueJSONObject.put("value", multiSelectParams);
                                contents.put(multiSelectValueJSONObject);
                                Log.i("Question: ", "3 multi select");
                                break;
                            case 4://数字
                                // The number is sent exactly as typed, as text, with no parsing.
                                EditText profileQuestionNumber = (EditText) questionView.findViewById(R.id.profileQuestionNumber);
                                String numberItemId = ((TextView) questionView.findViewById(R.id.item_id)).getText().toString();

                                JSONObject numberJSONObject = new JSONObject();
                                numberJSONObject.put("item_id", numberItemId);
                                JSONArray valueNumberJSONArray = new JSONArray();
                                valueNumberJSONArray.put(profileQuestionNumber.getText().toString());
                                numberJSONObject.put("value", valueNumberJSONArray);
                                contents.put(numberJSONObject);
                                Log.i("Question: ", "4 number");
                                break;
                            case 5://時間
                                // The flag TextViews hold "true" for each date part the question
                                // shows. For picker date 2020-03-15, year and month on and day off
                                // give "202003", and all three on give "20200315". getMonth is
                                // zero-based, which is why 1 is added.
                                DatePicker datePicker = (DatePicker) questionView.findViewById(R.id.datePicker);
                                String dateItemId = ((TextView) questionView.findViewById(R.id.item_id)).getText().toString();
                                String yearFlg = ((TextView) questionView.findViewById(R.id.yearFlg)).getText().toString();
                                String monthFlg = ((TextView) questionView.findViewById(R.id.monthFlg)).getText().toString();
                                String dayFlg = ((TextView) questionView.findViewById(R.id.dayFlg)).getText().toString();

                                // 表示対象の年・月・日だけを yyyyMMdd 形式で連結する
                                String datePostVal = "";
                                if (yearFlg.equals("true")) {
                                    datePostVal += String.valueOf(datePicker.getYear());
                                }
                                if (monthFlg.equals("true")) {
                                    String month = String.valueOf(datePicker.getMonth() + 1);
                                    // Pads a single digit to two, so month 3 becomes "03" and day
                                    // 9 becomes "09", while 12 stays "12".
                                    if (month.length() == 1) {
                                        datePostVal += "0" + month;
                                    } else {
                                        datePostVal += month;
                                    }
                                }
                                if (dayFlg.equals("true")) {
                                    String day = String.valueOf(datePicker.getDayOfMonth());
                                    if (day.length() == 1) {
                                        datePostVal += "0" + day;
                                    } else {
                                        datePostVal += day;
                                    }
                                }
                                Log.i("datePicker", datePostVal);

                                JSONObject dateJSONObject = new JSONObject();
                                dateJSONObject.put("item_id", dateItemId);
                                JSONArray valueDateJSONArray = new JSONArray();
                                valueDateJSONArray.put(datePostVal);
                                dateJSONObject.put("value", valueDateJSONArray);
                                contents.put(dateJSONObject);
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
            // The fixed fields go out twice, as separate parameters and inside contents; msid here
            // is the shopId set in settingColumns.
            RequestParams params = new RequestParams();
            params.add("msid", shopId);
            params.add("key", getString(R.string.api_key));
            params.add("uid", SharedData.getUUID(getApplicationContext()));
            params.add(PARAM_NAME, name);
            params.add(PARAM_KANA, kana);
            params.add(PARAM_BIRTHDAY, birthday);
            params.add(PARAM_GENDER, genderIndex);
            params.add("contents", contents.toString());

            Log.i("SHOP API: ", "Profile Post Api Params." + params.toString());

            // update-profiles is posted only after user/regist has succeeded, because this method
            // runs from onOk's success callback.
            HttpUtils.post("https://coupon-api.example" + "/api/shop/update-profiles", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // 通信成功

                    try {
                        Log.i("onSuccess", response.get("status").toString());
                        Log.i("onSuccess", response.toString());
                        // status is compared as text, so both a numeric 200 and the string "200"
                        // count as success; any other value shows a toast and re-enables OK for a
                        // retry.
                        if (response.get("status").toString().equals("200")) {
                            result();
                        } else {
                            Toast.makeText(getApplicationContext(), "更新に失敗", Toast.LENGTH_SHORT).show();
                            okBtn.setEnabled(true);
                        }
                    } catch (
                            JSONException e) {
                        Log.e("SHOP APP: ", e.toString());
                        Toast.makeText(getApplicationContext(), "更新に失敗", Toast.LENGTH_SHORT).show();
                        okBtn.setEnabled(true);
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {

                    Log.e("SHOP API: ", "Image Upload Err." + response);
                    Toast.makeText(getApplicationContext(), "予期せぬエラーが発生しました！", Toast.LENGTH_LONG).show();
                    okBtn.setEnabled(true);
                }
            });
        } catch (Exception e) {
            Log.e("SHOP APP: ", e.toString());
        }
    }

    /**
     * Runs once, from the profile-items success callback. It sets the layout, binds views, applies
     * the server's values and display flags, wires the listeners, loads the questions into the
     * list and fixes the list height. The order matters: defaults are applied to widgets before
     * the server values overwrite them.
     */
    private void settingColumns(JSONObject response) {
        setContentView(R.layout.profile);

        // ListView選択肢アダプタのセット
        profileQuestionAdapter = new ProfileQuestionsAdapter(this, 0, new ArrayList<JSONObject>());

        Intent intent = this.getIntent();

        shopId = getString(R.string.shop_main_id);
        // The labels for name, kana and birthday come from intent extras under the same keys used
        // as request parameters.
        String nameTitle = intent.getStringExtra(PARAM_NAME);
        String kanaTitle = intent.getStringExtra(PARAM_KANA);
        String birthdayTitle = intent.getStringExtra(PARAM_BIRTHDAY);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        cancelBtn = (Button) findViewById(R.id.cancel_button);
        okBtn = (Button) findViewById(R.id.create_button);
        restore_button = (LinearLayout) findViewById(R.id.restore_button);

        gender = (Spinner) findViewById(R.id.gender_spinner);
        nameText = (TextView) findViewById(R.id.name);
        kanaText = (TextView) findViewById(R.id.kana);
        telText = (TextView) findViewById(R.id.telText);
        checkBox_text = (TextView) findViewById(R.id.checkBox_text);
        webview = (WebView) findViewById(R.id.webViewkiyaku);
        // android 5.0対応
        if (Build.VERSION.SDK_INT >= 21) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        return_button = (Button) findViewById(R.id.return_button);

        restore_info_button = (LinearLayout) findViewById(R.id.restore_info_button);
        restore_info = (LinearLayout) findViewById(R.id.restore_info);
        updateColumn = (LinearLayout) findViewById(R.id.update_colum_layout);

        birthday_picker = (DatePicker) findViewById(R.id.birthdate_datePicker);
        gender_layout = (LinearLayout) findViewById(R.id.gender_layout);
        birthday_layout = (LinearLayout) findViewById(R.id.birthday_layout);
        columns = (LinearLayout) findViewById(R.id.columns);
        rule_layout = (LinearLayout) findViewById(R.id.rule_layout);
        footer = (LinearLayout) findViewById(R.id.footer);

        label_name = (TextView) findViewById(R.id.label_name);
        account_id = (TextView) findViewById(R.id.account_id);
        label_kana = (TextView) findViewById(R.id.label_kana);
        label_birthday = (TextView) findViewById(R.id.label_birthday);

        profileQuestionList = (ListView) findViewById(R.id.profileQuestionList);

        birthdayRequiredText = (TextView) findViewById(R.id.birthdayRequireText);
        genderRequiredText = (TextView) findViewById(R.id.genderRequireText);

        // In start-up the back-style buttons are hidden, the OK button gets the registration label
        // and restore_button is shown; otherwise OK reads "ok" and restore_info is shown.
        if (SharedData.isStartUp(this)) {
            return_button.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
        }

        if (!(SharedData.isStartUp(this))) {
            okBtn.setText(getString(R.string.ok));
            restore_info.setVisibility(View.VISIBLE);

        } else {
            okBtn.setText(getString(R.string.user_regsit_button_name_default));
            restore_button.setVisibility(View.VISIBLE);
        }

        Log.i("nameTitle", nameTitle);
        Log.i("kanaTitle", kanaTitle);
        label_name.setText(nameTitle);
        label_kana.setText(kanaTitle);
        label_birthday.setText(birthdayTitle);

        try {

            // getString returns the text "null" for a JSON null, so both that and an empty string
            // become "". The value is taken only when the matching display flag is true, otherwise
            // the field stays null.
            if (response.getBoolean("name_display_flg")) {
                String value = response.getString("name_value");
                if (value.equals("null") || value.equals("")) {
                    name = "";
                } else {
                    name = value;
                }
            }
            if (response.getBoolean("name_kana_display_flg")) {
                String value = response.getString("kana_value");
                if (value.equals("null") || value.equals("")) {
                    kana = "";
                } else {
                    kana = value;
                }
            }
            // The birthday must be eight characters in yyyyMMdd form, for example "19900105"
            // becomes "1990-01-05"; any other length leaves birthday null, and the picker keeps
            // its default.
            if (response.getBoolean("birthday_display_flg")) {
                String value = response.getString("birthday_value");
                if (value.length() == 8) {
                    birthday = String.format("%1$s-%2$s-%3$s", value.substring(0, 4),
                            value.substring(4, 6),
                            value.substring(6, 8));
                }
            }
            // The gender code is stored as received; the mapping to a spinner position is done
            // further down.
            if (response.getBoolean("gender_display_flg")) {
                genderIndex = response.getString("gender_value");
            }
            // One try covers every read, so the first missing key stops the rest; for example,
            // with no name_display_flg nothing below it is set, account_id included.
            account_id.setText(response.getString("user_id"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("onResponse: ", e.getMessage());
        }

        // On an SSL error a dialog is shown in which both buttons dismiss it and cancel the
        // handler, so the page load stops whichever is chosen. The builder is shared, so each
        // error replaces its message and buttons before create().
        webview.setWebViewClient(new WebViewClient() {
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                builder.setMessage(getString(R.string.msg_ssl_error));
                builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handler.cancel();
                    }
                });
                builder.create().show();
            }

            // Returning the default result lets the WebView load links itself rather than handing
            // them to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        Log.d("log", String.format("https://coupon-api.example/sp/info/rule?sid=%1$s", shopId));
        // The rule page for the current shop is loaded into the embedded WebView.
        webview.loadUrl(String.format("https://coupon-api.example/sp/info/rule?sid=%1$s", shopId));

        // Defaults are applied first, spinner position 1 and picker 1990-01-01; the server values
        // applied below replace them when present.
        gender.setSelection(1);

        Calendar calendar = stringToCalendar("1990-01-01", "yyyy-MM-dd");
        birthday_picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // tel is always taken from SharedData, never from the profile-items response.
        tel = SharedData.getTel(this);

        return_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                ruleOff();
            }
        });

        // For example "1990-01-05" sets the picker to year 1990, month 0, day 5; a null or empty
        // birthday keeps the 1990-01-01 default.
        if (birthday != null && birthday.length() != 0 && !birthday.equals("00000000")) {
            calendar = stringToCalendar(birthday, "yyyy-MM-dd");
            birthday_picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }


        // "99", "1", "2" and "3" map to positions 0 to 3, the reverse of the OK handler's mapping;
        // any other code keeps position 1.
        if (genderIndex != null) {
            Spinner spinner = (Spinner) findViewById(R.id.gender_spinner);
            if (genderIndex.equals("99")) {
                spinner.setSelection(0);
            } else if (genderIndex.equals("1")) {
                spinner.setSelection(1);
            } else if (genderIndex.equals("2")) {
                spinner.setSelection(2);
            } else if (genderIndex.equals("3")) {
                spinner.setSelection(3);
            }
        }

        // When a name is already known, the soft keyboard is kept hidden instead of popping up for
        // the first field.
        if (name != null && !name.equals("")) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        nameText.setText(name);
        telText.setText(tel);
        kanaText.setText(kana);

        cancelBtn.setText(R.string.button_cancel);


        checkBox_text.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                ruleOn();
            }
        });

        // Both restore buttons open MainActivity with an ACTION extra and SINGLE_TOP, so an
        // existing MainActivity at the top of the task receives the intent rather than a new copy;
        // this screen is not finished.
        restore_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("ACTION", "ACTION_RESTORE");
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        restore_info_button.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("ACTION", "ACTION_RESTORE_INFO");
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {

            // The button is disabled first to block double submits, and every path that stops
            // early turns it back on. birthday is always rebuilt from the picker, even when the
            // birthday field is hidden.
            public void onClick(View arg0) {

                okBtn.setEnabled(false);
                birthday = dateStringFormat(birthday_picker.getYear(), birthday_picker.getMonth(), birthday_picker.getDayOfMonth());
                gender = (Spinner) findViewById(R.id.gender_spinner);
                // Spinner positions 0 to 3 map to "99", "1", "2" and "3"; any other position
                // leaves genderIndex unchanged.
                if (gender.getSelectedItemPosition() == 0) {
                    genderIndex = "99";
                } else if (gender.getSelectedItemPosition() == 1) {
                    genderIndex = "1";
                } else if (gender.getSelectedItemPosition() == 2) {
                    genderIndex = "2";
                } else if (gender.getSelectedItemPosition() == 3) {
                    genderIndex = "3";
                }
                if (nameText != null) {
                    name = nameText.getText().toString().trim();
                }
                // Kana is read and checked only when the kana field is shown; otherwise kana keeps
                // the value from the response.
                if (kanaText != null && isDispKana && profileNameKanaDisplay) {
                    kana = kanaText.getText().toString().trim();

                    String kanaValidate = StringUtil.trim(kana);
                    if (!kanaValidate.equals("")) {
                        // The whole string must be in the Katakana block U+30A0 to U+30FF, so
                        // "ヤマダ" passes while "やまだ" or a value with an ASCII space fails. An empty
                        // value skips the check.
                        Pattern katakanaPattern = Pattern.compile("^[\\u30A0-\\u30FF]+$");
                        Matcher katakanaMatcher = katakanaPattern.matcher(kanaValidate);
                        if (!katakanaMatcher.find()) {
                            Toast.makeText(getApplicationContext(), label_kana.getText() + "にはカタカナを入力してください", Toast.LENGTH_LONG).show();
                            okBtn.setEnabled(true);
                            return;
                        }
                    }
                }
                if (telText != null) {
                    tel = telText.getText().toString().trim();
                }

                // Builds one message line for each required question left blank; a row counts as
                // required when its requireFlg text is "1". Date questions are never reported,
                // since a picker always has a value.
                int questionTotal = profileQuestionList.getChildCount();
                String msg = "";

                for (int questionCount = 0; questionCount < questionTotal; questionCount++) {
                    try {
                        View questionView = profileQuestionList.getChildAt(questionCount);
                        TextView koumokuTypeId = (TextView) questionView.findViewById(R.id.koumoku_type_id);
                        TextView requireFlg = (TextView) questionView.findViewById(R.id.requireFlg);

                        switch (Integer.parseInt(koumokuTypeId.getText().toString())) {
                            case 1://自由記述
                                EditText freeWord = (EditText) questionView.findViewById(R.id.profileQuestionFreeWord);
                                TextView questionTitle = (TextView) questionView.findViewById(R.id.questionTitle);
                                if (requireFlg.getText().equals("1") && freeWord.getText().length() == 0) {
                                    msg = msg + questionTitle.getText() + "を入力してください。\n";
                                }
                                Log.i("Question: ", "1 free word");
                                break;
                            case 2://単数選択
                                TextView selectTitle = (TextView) questionView.findViewById(R.id.questionTitle);
                                String selectItemId = ((TextView) questionView.findViewById(R.id.item_id)).getText().toString();

                                selectedIdHashMap = profileQuestionAdapter.getSelectedIdHashMap();
                                // A required single choice fails when the adapter map has no entry
                                // for this item_id.
                                Object selectedId = selectedIdHashMap.get(selectItemId);
                                if (requireFlg.getText().equals("1")) {
                                    if (selectedId == null) {
                                        msg = msg + selectTitle.getText() + "を選択してください。\n";
                                    }
                                }
                                Log.i("Question: ", "2 select");
                                break;
                            case 3://複数選択
                                TextView mSelectTitle = (TextView) questionView.findViewById(R.id.questionTitle);
                                String multiSelectItemId = ((TextView) questionView.findViewById(R.id.item_id)).getText().toString();

                                multiSelectedIdsHashMap = profileQuestionAdapter.getMultiSelectedIdHashMap();
                                ArrayList<Integer> multiSelectedIds = (ArrayList<Integer>) multiSelectedIdsHashMap.get(multiSelectItemId);
                                if (requireFlg.getText().equals("1")) {
                                    // A required multiple choice fails when it has no list or an
                                    // empty list.
                                    if (multiSelectedIds == null || multiSelectedIds.size() == 0) {
                                        msg = msg + mSelectTitle.getText() + "を選択してください。\n";
                                    }
                                }
                                Log.i("Question: ", "3 multi select");
                                break;
                            case 4://数字
                                EditText profileQuestionNumber = (EditText) questionView.findViewById(R.id.profileQuestionNumber);
                                TextView typeTitle = (TextView) questionView.findViewById(R.id.questionTitle);
                                if (requireFlg.getText().equals("1") && profileQuestionNumber.getText().length() == 0) {
                                    msg = msg + typeTitle.getText() + "を入力してください。\n";
                                }
                                Log.i("Question: ", "4 number");
                                break;
                            case 5://時間
                                Log.i("Question: ", "5 date");
                                break;
                        }
                    } catch (Exception e) {
                        Log.e("質問項目の必須チェック Error:", e.toString());
                    }
                }
                // Any message shows an alert built from all the collected lines and re-enables OK.
                // With none, start-up calls onOk at once; otherwise a confirmation dialog opens
                // while OK stays disabled until onClose or the request callbacks re-enable it.
                if (!(msg.equals(""))) {
                    okBtn.setEnabled(true);

                    Bundle args = new Bundle();
                    args.putString("title", getString(R.string.msg_require));
                    args.putString("message", msg);
                    args.putString("is_alert", "1");
                    DialogFragment dialog = new ProfileRegistFragment();
                    FragmentManager manager = getSupportFragmentManager();
                    dialog.setArguments(args);
                    dialog.show(manager, "");
                } else {

                    if (SharedData.isStartUp(getApplicationContext())) {
                        onOk();
                    } else {

                        Bundle args = new Bundle();
                        args.putString("title", getString(R.string.msg_regist_user));
                        args.putString("message", getString(R.string.msg_confirm));
                        args.putString("is_alert", "0");
                        DialogFragment dialog = new ProfileRegistFragment();
                        FragmentManager manager = getSupportFragmentManager();
                        dialog.setArguments(args);
                        dialog.show(manager, "");
                    }
                }
            }
        });

        // Marks the profile as not yet done, then goes back; cancelBtn is hidden in start-up, so
        // here back() finishes the screen.
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                SharedData.setProfileYet(getApplicationContext(), true);
                back();
            }
        });

        Log.i("onResponseTEST: ", response.toString());

        try {
            // Display flags that are false hide the matching views and clear isDispName or
            // isDispKana. Required flags only show their indicator text; the OK handler does not
            // check birthday or gender.
            Boolean birthday_required_flg = response.getBoolean("birthday_required_flg");
            Boolean gender_required_flg = response.getBoolean("gender_required_flg");
            boolean birthday_display_flg = response.getBoolean("birthday_display_flg");
            boolean gender_display_flg = response.getBoolean("gender_display_flg");
            boolean name_display_flg = response.getBoolean("name_display_flg");
            profileNameKanaDisplay = response.getBoolean("name_kana_display_flg");

            if (!name_display_flg) {
                label_name.setVisibility(View.GONE);
                nameText.setVisibility(View.GONE);
                isDispName = false;
            }
            if (!profileNameKanaDisplay) {
                label_kana.setVisibility(View.GONE);
                kanaText.setVisibility(View.GONE);
                isDispKana = false;
            }
            if (!birthday_display_flg) {
                birthday_layout.setVisibility(View.GONE);
                birthday_picker.setVisibility(View.GONE);
            }
            if (!gender_display_flg) {
                gender_layout.setVisibility(View.GONE);
            }
            if (birthday_required_flg) {
                birthdayRequiredText.setVisibility(View.VISIBLE);
            }
            if (gender_required_flg) {
                genderRequiredText.setVisibility(View.VISIBLE);
            }

            // A missing or non-array items value throws and skips the rest of this block, so no
            // questions are added.
            JSONArray items = (JSONArray) response.get("items");
            JSONObject jsonObject;

            for (int i = 0; i < items.length(); i++) {
                jsonObject = items.getJSONObject(i);
                questions.add(jsonObject);
                Log.i("getprofileitems: ", jsonObject.toString());
            }
            boolean isDispAnyItem = (name_display_flg || profileNameKanaDisplay
                    || birthday_display_flg || gender_display_flg);

            // With no fixed field shown and no questions, the form area and footer are hidden
            // altogether.
            if (!isDispAnyItem && items.length() == 0) {
                columns.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);

            }


            JSONObject question;
            int questionTotal = questions.size();
            for (int questionCount = 0; questionCount < questionTotal; questionCount++) {
                question = questions.get(questionCount);
                profileQuestionAdapter.add(question);
            }


            // With no questions the method returns here, so the adapter is never attached and the
            // height step below is skipped.
            if (questionTotal <= 0) return;

            profileQuestionList.setAdapter(profileQuestionAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("onResponse: ", e.getMessage());
        }

        // 全項目の高さを合計して ListView の高さを固定する
        int totalHeight = profileQuestionList.getPaddingTop() + profileQuestionList.getPaddingBottom();
        View item;
        int size = profileQuestionAdapter.getCount();

        for (int i = 0; i < size; i++) {
            item = profileQuestionAdapter.getView(i, null, profileQuestionList);
            if (item instanceof ViewGroup) item.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = profileQuestionList.getLayoutParams();
        params.height = totalHeight + (profileQuestionList.getDividerHeight() * (profileQuestionAdapter.getCount() - 1));
        profileQuestionList.setLayoutParams(params);

    }

    /**
     * Clears the first-segment flag every time this screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedData.setFirstSegment(this, false);
    }


    /**
     * Posts the user registration with key, msid and uid in the query and the non-null profile
     * fields, ua and msid in the body. The api key is concatenated in, while %1$s and %2$s take
     * shopId and the UUID. Success always moves on to profileRegist, whatever the body says;
     * failure re-enables OK.
     */
    public void onOk() {

        String url = String.format("https://coupon-api.example" + "/api/user/regist?key=" + getString(R.string.api_key) + "&msid=%1$s&uid=%2$s"
                , shopId, SharedData.getUUID(getApplicationContext()));


        RequestParams params = new RequestParams();
        if (name != null) {
            params.add(PARAM_NAME, name);
        }
        if (kana != null) {
            params.add(PARAM_KANA, kana);
        }
        if (tel != null) {
            params.add(PARAM_TEL, tel);
        }
        if (birthday != null) {
            params.add(PARAM_BIRTHDAY, birthday);
        }
        if (genderIndex != null) {
            params.add(PARAM_GENDER, genderIndex);
        }
        params.add("ua", SharedData.getUA(getApplicationContext()));
        params.add("msid", shopId);

        HttpUtils.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // 通信成功
                profileRegist(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject response) {

                Log.e("SHOP API: ", "Image Upload Err." + response);
                Toast.makeText(getApplicationContext(), "予期せぬエラーが発生しました！", Toast.LENGTH_LONG).show();
                okBtn.setEnabled(true);
            }
        });
    }

    /**
     * Turns OK back on, undoing the disable at the start of the OK click when a dialog is closed
     * without submitting.
     */
    public void onClose() {
        okBtn.setEnabled(true);
    }

}
