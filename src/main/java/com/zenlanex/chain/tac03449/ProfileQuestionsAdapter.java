/*
 * Builds one form row per profile question held as a JSON object, choosing a layout by the numeric
 * koumoku_type_id: 1 free text, 2 single-choice spinner, 3 multi-choice MultiSpinner, 4 number
 * with optional prefix and suffix, 5 date picker, and an empty view for anything else. getView
 * reads two JSON strings from SharedData. The stored type map decides whether a question's saved
 * answer from its "value" array is shown, and each built row records its item_id to type pair into
 * the temporary map, which is written back after the switch. Spinner choices are collected by
 * item_id into two maps that callers read through the getters, while text, number and date inputs
 * stay in the row views. A nested click listener opens a delete dialog for a given position.
 */
package com.zenlanex.chain.tac03449;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zenlanex.chain.tac03449.common.SharedData;
import com.zenlanex.chain.tac03449.common.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * プロフィール質問リストアイテム用アダプタ.
 */
public class ProfileQuestionsAdapter extends ArrayAdapter<JSONObject> {
    /**
     * Same list reference the ArrayAdapter superclass was given, so removeItem changes what the
     * base class holds too; if it is null, getCount reports 0 and getItem returns null.
     */
    private final List<JSONObject> profileQuestion;
    /**
     * getView declares a local variable with this name and reads that one, so this field does not
     * decide answer prefill.
     */
    private JSONObject question_type;
    /**
     * Activity used to get the layout inflater and string resources, and to create the empty row
     * view for unknown types.
     */
    private Activity context;
    /**
     * Latest row view per list position; only the free-text and single-select branches put into
     * it, replacing the entry each time that position is rendered.
     */
    private Map<Integer, View> positionView = new HashMap();
    /**
     * Option label to option id string for every multi-select row rendered so far, shared by all
     * of them and passed to each MultiSpinner; two options with the same label, even on different
     * questions, overwrite each other here.
     */
    private final HashMap multiSelect = new HashMap();
    /**
     * Ids of the options pre-selected on the most recently built multi-select row, later replaced
     * by what a MultiSpinner reports to its listener; the same list object is also stored in
     * multiSelectedIdsHashMap.
     */
    private ArrayList<Integer> ids = new ArrayList<>();
    /**
     * Set and read only through setDelFlg and getDelFlg.
     */
    private boolean delFlg = false;
    //item_id毎の選択回答
    private HashMap multiSelectedIdsHashMap = new HashMap();
    /**
     * item_id string to the chosen option of a single-select row: an Integer option id, or the raw
     * answer string when prefill finds a non-numeric answer; the entry is removed when the
     * placeholder with key 0 is chosen.
     */
    private HashMap selectedIdHashMap = new HashMap();
    @Override
    public int getCount() {
        // Stays 0 when the list is null instead of throwing.
        int i = 0;
        if (profileQuestion != null) {
            i = profileQuestion.size();
        }
        return i;
    }
    @Override
    public JSONObject getItem(int position) {
        JSONObject object = null;
        if(profileQuestion != null){
            // position + 1 <= size is the same as position < size, so an index past the end yields
            // null instead of an exception, e.g. size 3 and position 3 gives null; a negative
            // position still reaches get and throws.
            if(position + 1 <= profileQuestion.size()) {
                object = profileQuestion.get(position);
            }else{
                object = null;
            }
        }else{
            object = null;
        }
        return object;
    }
    @Override
    public long getItemId(int position) {
        // Row id is just the position, so ids shift for later rows when removeItem removes an
        // earlier one.
        return position;
    }
    //質問リストからアイテムを削除
    public JSONObject removeItem(int position){
        JSONObject object = null;
        if(profileQuestion != null){
            // Removes from the list shared with the superclass and returns the removed question;
            // no change notification is sent here, so the list view updates only after
            // notifyDataSetChanged is called elsewhere. An out-of-range position throws from
            // List.remove.
            object = profileQuestion.remove(position);
        }
        return object;
    }

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param textViewResourceId textViewリソースID
     * @param objects オブジェクト
     */
    public ProfileQuestionsAdapter(
            Activity context, int textViewResourceId, List<JSONObject> objects) {
        // textViewResourceId goes only to the superclass; getView inflates its own layouts and
        // never uses it.
        super(context, textViewResourceId, objects);
        this.context = context;
        profileQuestion = objects;
    }

    /**
     * getView
     * @see ArrayAdapter#getView(int, View, ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 行を形成しているJSONオブジェクト
        JSONObject obj = getItem(position);
        // inflaterの取得
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every branch of the switch builds a fresh view, so convertView is never reused and each
        // call rebuilds the row and its view holder; any exception below, including a
        // NullPointerException when getItem returned null, is only logged.
        try {
            JSONObject question_type;
            // An empty stored string means no type map has been saved; the empty object then makes
            // question_type.length() == 0, which lets every branch prefill its saved answer
            // without checking types.
            if(SharedData.getQuestionType(getContext()).equals("")){
                question_type = new JSONObject();
            }else {
                // A stored string that is not valid JSON throws here, before any row is built.
                question_type = new JSONObject(SharedData.getQuestionType(getContext()));
            }

            JSONObject question_type_tmp;
            // The temporary map is reloaded on each call and written back at the end, so it
            // accumulates item_id to type pairs across all rows rendered so far.
            if(SharedData.getQuestionTypeTmp(getContext()).equals("")) {
                question_type_tmp = new JSONObject();
            } else {
                question_type_tmp = new JSONObject(SharedData.getQuestionTypeTmp(getContext()));
            }
            Log.i("question_type", question_type.toString());
            // Both ids are read as strings because they are compared with the string values of the
            // stored type map; the switch reads the same type id as an int.
            String itemId = obj.getString("item_id");
            String typeId = obj.getString("koumoku_type_id");
            // 形成
            switch (obj.getInt("koumoku_type_id")) {
                // 自由入力
                case 1:
                    convertView = inflater.inflate(R.layout.profile_question_free_word, null);
                    //自由入力フォーム：カスタムビュー
                    FreeWordViewHolder freeWordViewHolder = this.createFreeWordViewHolder(convertView);

                    freeWordViewHolder.questionTitle.setText(obj.getString("koumoku_mei"));
                    // The required flag, type id and item id are written into invisible TextViews
                    // so the row carries its own metadata.
                    freeWordViewHolder.requireFlg.setText(obj.getString("required_flg"));
                    freeWordViewHolder.requireFlg.setVisibility(View.INVISIBLE);
                    freeWordViewHolder.koumoku_type_id.setText(obj.getString("koumoku_type_id"));
                    freeWordViewHolder.koumoku_type_id.setVisibility(View.INVISIBLE);
                    freeWordViewHolder.item_id.setText(obj.getString("item_id"));
                    freeWordViewHolder.item_id.setVisibility(View.INVISIBLE);
                    // Only the exact string "1" shows the required label; otherwise it keeps
                    // whatever visibility the layout defines.
                    if(obj.getString("required_flg").equals("1")) {
                        freeWordViewHolder.requireLabel.setVisibility(View.VISIBLE);
                    }
                    Log.i("Set Question: ","1 free word");
                    Log.i("type id 1", "check");
                    Log.i("name", obj.getString("koumoku_mei"));
                    Log.i("itemId", itemId);
                    if(question_type.has(itemId)) {
                        Log.i("q_type.get(itemId)", question_type.getString(itemId));
                    }
                    Log.i("typeId",typeId);

                    // value must be a JSON array; a missing key or another type throws and leaves
                    // the row half built.
                    JSONArray temp_value = (JSONArray)obj.get("value");
                    if(temp_value.length() > 0) {

                        // Only the first element's answer is used for a free-text question.
                        String answer = ((JSONObject) temp_value.get(0)).getString("answer");
                        // Prefill happens only when no type map is stored or the stored type for
                        // this item_id equals the current type, e.g. a map {"12":"2"} keeps a now
                        // free-text item 12 empty. The string "null" is rejected because org.json
                        // getString returns it for JSON null.
                        if(answer != null && !answer.equals("null") && (question_type.length() == 0 || (question_type.has(itemId) && question_type.getString(itemId).equals(typeId)))) {
                            freeWordViewHolder.profileQuestionFreeWord.setText(answer);
                        }
                    }

                    positionView.put(position, convertView);
                    Log.i("更新前", question_type_tmp.toString());
                    // Records that this item_id was shown with this type; the map is saved after
                    // the switch.
                    question_type_tmp.put(itemId, typeId);
                    Log.i("更新後", question_type_tmp.toString());
                    break;
                // セレクト
                case 2:
                    convertView = inflater.inflate(R.layout.profile_question_select, null);
                    //セレクトフォーム：カスタムビュー
                    SelectViewHolder selectViewHolder = this.createSelectViewHolder(convertView);
                    selectViewHolder.questionTitle.setText(obj.getString("koumoku_mei"));
                    selectViewHolder.requireFlg.setText(obj.getString("required_flg"));
                    selectViewHolder.requireFlg.setVisibility(View.INVISIBLE);
                    selectViewHolder.koumoku_type_id.setText(obj.getString("koumoku_type_id"));
                    selectViewHolder.koumoku_type_id.setVisibility(View.INVISIBLE);
                    selectViewHolder.item_id.setText(obj.getString("item_id"));

                    if(obj.getString("required_flg").equals("1")) {
                        selectViewHolder.requireLabel.setVisibility(View.VISIBLE);
                    }

                    selectViewHolder.item_id.setVisibility(View.INVISIBLE);

                    // Each detail supplies an option id and label; a missing details array throws
                    // before the spinner is wired.
                    JSONArray details = obj.getJSONArray("details");
                    final Spinner spinner = selectViewHolder.profileQuestionSelectSpinner;
                    // The listener keeps selectedIdHashMap in step with the spinner, so callers
                    // can read the current choice without touching the row view.
                    spinner.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                KeyValuePair item = (KeyValuePair) spinner.getSelectedItem();

                                try {
                                    // Key 0 is the placeholder added before the real options; a
                                    // real option whose id is 0 would be treated the same way and
                                    // its entry removed.
                                    if (item.getKey() == 0) {
                                        selectedIdHashMap.remove(obj.getString("item_id").toString());
                                    } else {
                                        selectedIdHashMap.put(obj.getString("item_id").toString(), item.getKey());
                                    }
                                } catch (JSONException jsone) {
                                    Log.e("keep select value:", jsone.toString());
                                }
                                Log.i("selected spinner: ", String.valueOf(item.getKey()));
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                                // 何も選択されなかった時
                            }
                        }
                    );
                    // The placeholder goes in first and the options follow in details order, so
                    // adapter positions are one greater than details indexes.
                    KeyValuePairArrayAdapter adapter = new KeyValuePairArrayAdapter(this.getContext(), android.R.layout.simple_spinner_item);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    //選択式
                    temp_value = (JSONArray)obj.get("value");
                    // Starts empty so a question with no saved value matches no option and
                    // selectId stays 0, the placeholder.
                    String answer = "";
                    if(temp_value.length()>0) {
                        answer = ((JSONObject) temp_value.get(0)).getString("answer");
                    }
                    adapter.add(new KeyValuePair(0, context.getString(R.string.msg_select)));
                    int selectId = 0;
                    for(int i = 0; i < details.length(); i++){
                        JSONObject details_obj = (JSONObject) details.get(i);
                        adapter.add(new KeyValuePair(details_obj.getInt("id"), details_obj.get("koumoku_mei").toString()));
                        //選択されている値
                        if(answer != null && !answer.equals("") && answer.equals(String.valueOf(details_obj.getInt("id")))) {
                            selectId = i+1;
                        }
                    }
                    spinner.setAdapter(adapter);
                    // Unlike the free-text case, a stored type map here also requires a non-empty
                    // answer; with no stored map the answer is stored even when empty.
                    if(question_type.length() == 0 || (answer != null && !answer.equals("") && question_type.has(itemId) && question_type.getString(itemId).equals(typeId))) {
                        //対象のitemIdを持っていて、typIdが合致する場合のみセット処理を入れる
                        if(StringUtil.isNum(answer)) {
                            // Numeric answers become Integer, the same type the listener stores
                            // for a pick; other answers stay as strings.
                            selectedIdHashMap.put(obj.getString("item_id").toString(), Integer.parseInt(answer));
                        } else {
                            selectedIdHashMap.put(obj.getString("item_id").toString(), answer);
                        }
                        // Moves the spinner to the saved option; selectId is 0 when no option
                        // matched.
                        spinner.setSelection(selectId);
                    }
                    Log.i("Set Question: ","2 select");
                    positionView.put(position, convertView);
                    Log.i("更新前", question_type_tmp.toString());
                    question_type_tmp.put(itemId, typeId);
                    Log.i("更新後", question_type_tmp.toString());
                    break;
                // マルチセレクト
                case 3:
                    convertView = inflater.inflate(R.layout.profile_question_multi_select, null);
                    //マルチセレクトフォーム：カスタムビュー
                    MultiSelectViewHolder multiViewHolder = this.createMultiSelectViewHolder(convertView);
                    multiViewHolder.questionTitle.setText(obj.getString("koumoku_mei"));
                    multiViewHolder.requireFlg.setText(obj.getString("required_flg"));
                    multiViewHolder.requireFlg.setVisibility(View.INVISIBLE);
                    multiViewHolder.koumoku_type_id.setText(obj.getString("koumoku_type_id"));
                    multiViewHolder.koumoku_type_id.setVisibility(View.INVISIBLE);
                    multiViewHolder.item_id.setText(obj.getString("item_id"));
                    multiViewHolder.item_id.setVisibility(View.INVISIBLE);

                    if(obj.getString("required_flg").equals("1")) {
                        multiViewHolder.requireLabel.setVisibility(View.VISIBLE);
                    }

                    // Reuses the details variable declared in the select case, since all cases
                    // share one switch scope.
                    details = obj.getJSONArray("details");
                    final MultiSpinner multiSpinner = multiViewHolder.profileQuestionMultiSelectListView;

                    ArrayList<String> array = new ArrayList<String>();
                    temp_value = (JSONArray)obj.get("value");
                    // temp_multi_selectId holds saved option ids, while multi_selectId holds the
                    // matching indexes into details, which setItems takes.
                    ArrayList<Integer> temp_multi_selectId = new ArrayList<Integer>();
                    ArrayList<Integer> multi_selectId = new ArrayList<Integer>();

                    // Same prefill rule as the select case: a stored type map also needs a
                    // non-empty value array and a matching type.
                    if(question_type.length() == 0 || (temp_value.length()>0 && question_type.has(itemId) && question_type.getString(itemId).equals(typeId))) {

                        for(int i = 0; i < temp_value.length(); i++){
                            JSONObject temp_value_obj = (JSONObject) temp_value.get(i);
                            String temp_answer = temp_value_obj.getString("answer");
                            // Non-numeric saved answers are skipped, since options are matched by
                            // integer id.
                            if(StringUtil.isNum(temp_answer)) {
                                temp_multi_selectId.add(Integer.parseInt(temp_answer));
                            }
                        }
                    }

                    StringBuffer buf = new StringBuffer();
                    // Shown as the spinner text when nothing is pre-selected.
                    String default_text = context.getString(R.string.msg_select);
                    // ids gets a new list for this row; it is stored for this item only if at
                    // least one option was pre-selected.
                    ids = new ArrayList<Integer>();
                    for(int i = 0; i < details.length(); i++){
                        JSONObject details_obj = (JSONObject) details.get(i);
                        array.add(details_obj.get("koumoku_mei").toString());
                        multiSelect.put(details_obj.get("koumoku_mei").toString(), details_obj.get("id").toString());
                        //選択されている値
                        if(temp_multi_selectId.indexOf(Integer.parseInt(details_obj.get("id").toString())) > -1) {
                            ids.add(Integer.parseInt(details_obj.get("id").toString()));
                            // Builds the display text from the pre-selected labels, each followed
                            // by ", ".
                            buf.append(details_obj.get("koumoku_mei").toString()).append(", ");
                            multi_selectId.add(i);
                        }
                    }
                    if(ids.size() > 0) {
                        multiSelectedIdsHashMap.put(obj.getString("item_id").toString(), ids);
                        String text = buf.toString();
                        // Strips the trailing separator, e.g. "A, B, " becomes "A, B"; with
                        // nothing selected the placeholder string stays as the text.
                        if(text.length() > 2){
                            text = text.substring(0, text.length()-2);
                            default_text = text;
                        }

                    }
                    //更新処理の追加
                    MultiSpinner.MultiSpinnerListener multiSpinnerListener = new MultiSpinner.MultiSpinnerListener() {
                        // Replaces this item's entry with the spinner's current selection each
                        // time the listener fires, and also overwrites the shared ids field.
                        public void onItemsSelected(boolean[] selected) {
                            ids = multiSpinner.getSelectedIds();
                            try {
                                multiSelectedIdsHashMap.put(obj.getString("item_id").toString(), ids);
                            } catch (JSONException jsone) {
                                Log.e("keep select value:", jsone.toString());
                            }
                        }
                    };
                    // Passes the labels, pre-selected indexes, the shared label-to-id map, a fixed
                    // text, the display text and the listener.
                    multiSpinner.setItems(array, multi_selectId, multiSelect, "全て選択しています", default_text, multiSpinnerListener);
                    Log.i("Set Question: ","3 multi select");
                    Log.i("更新前", question_type_tmp.toString());
                    question_type_tmp.put(itemId, typeId);
                    Log.i("更新後", question_type_tmp.toString());
                    break;
                // 数値入力
                case 4:
                    convertView = inflater.inflate(R.layout.profile_question_number, null);

                    //数値入力フォーム：カスタムビュー
                    NumberViewHolder numberViewHolder = this.createNumberViewHolder(convertView);
                    numberViewHolder.questionTitle.setText(obj.getString("koumoku_mei"));
                    numberViewHolder.requireFlg.setText(obj.getString("required_flg"));
                    numberViewHolder.requireFlg.setVisibility(View.INVISIBLE);
                    numberViewHolder.koumoku_type_id.setText(obj.getString("koumoku_type_id"));
                    numberViewHolder.koumoku_type_id.setVisibility(View.INVISIBLE);
                    numberViewHolder.item_id.setText(obj.getString("item_id"));
                    numberViewHolder.item_id.setVisibility(View.INVISIBLE);
                    // target to details from the obj
                    details = obj.getJSONArray("details");

                    // Details configure decorations: disp_num "1" puts the label before the number
                    // and "2" after it; if several details share a value the last one wins, and
                    // other values are ignored.
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject details_obj = (JSONObject) details.get(i);
                        String koumoku_mei = details_obj.getString("koumoku_mei");
                        String disp_num_flg = details_obj.getString("disp_num");
                        Log.i("PrefixSuffix", disp_num_flg);
                        Log.i("PrefixSuffix", koumoku_mei);
                        // getString returns "null" for JSON null, so that string is never shown as
                        // a prefix or suffix.
                        if (koumoku_mei != null && !koumoku_mei.equals("null") && disp_num_flg.equals("1")) {
                            numberViewHolder.numberPrefix.setVisibility(View.VISIBLE);
                            numberViewHolder.numberPrefix.setText(koumoku_mei);
                        }
                        if (koumoku_mei != null && !koumoku_mei.equals("null") && disp_num_flg.equals("2")) {
                            numberViewHolder.numberSuffix.setVisibility(View.VISIBLE);
                            numberViewHolder.numberSuffix.setText(koumoku_mei);
                        }
                    }

                    if(obj.getString("required_flg").equals("1")) {
                        numberViewHolder.requireLabel.setVisibility(View.VISIBLE);
                    }
                    // Same prefill rule as free text: only the first answer, shown when no type
                    // map is stored or the type matches.
                    temp_value = (JSONArray)obj.get("value");
                    if(temp_value.length()>0) {
                        answer = ((JSONObject) temp_value.get(0)).getString("answer");
                        if(answer != null && !answer.equals("null") && (question_type.length() == 0 || (question_type.has(itemId) && question_type.getString(itemId).equals(typeId)))) {
                            numberViewHolder.profileQuestionNumber.setText(answer);
                        }
                    }
                    Log.i("Set Question: ", "4 number");
                    Log.i("type id 4", "check");
                    Log.i("name", obj.getString("koumoku_mei"));
                    Log.i("itemId", itemId);
                    if(question_type.has(itemId)) {
                        Log.i("q_type.get(itemId)", question_type.getString(itemId));
                    }
                    Log.i("typeId",typeId);
                    Log.i("更新前", question_type_tmp.toString());
                    question_type_tmp.put(itemId, typeId);
                    Log.i("更新後", question_type_tmp.toString());
                    break;
                // 日付入力
                case 5:
                    convertView = inflater.inflate(R.layout.profile_question_date, null);
                    //日付入力フォーム：カスタムビュー
                    DateViewHolder dateViewHolder = this.createDateViewHolder(convertView);
                    dateViewHolder.questionTitle.setText(obj.getString("koumoku_mei"));
                    dateViewHolder.requireFlg.setText(obj.getString("required_flg"));
                    dateViewHolder.requireFlg.setVisibility(View.INVISIBLE);

                    dateViewHolder.koumoku_type_id.setText(obj.getString("koumoku_type_id"));
                    dateViewHolder.koumoku_type_id.setVisibility(View.INVISIBLE);
                    dateViewHolder.item_id.setText(obj.getString("item_id"));
                    dateViewHolder.item_id.setVisibility(View.INVISIBLE);

                    if(obj.getString("required_flg").equals("1")) {
                        dateViewHolder.requireLabel.setVisibility(View.VISIBLE);
                    }

                    // Empty objects stand in when details is empty; the year flag read below then
                    // throws on the missing key, leaving the picker at its layout date.
                    JSONObject date_obj_year = new JSONObject();
                    JSONObject date_obj_month = new JSONObject();
                    JSONObject date_obj_day = new JSONObject();
                    details = obj.getJSONArray("details");

                    // Non-empty details must hold year, month and day settings at indexes 0, 1 and
                    // 2; fewer than three throws. Each flag is copied into an invisible TextView.
                    if (details.length() > 0) {
                        date_obj_year = (JSONObject) details.get(0);
                        date_obj_month = (JSONObject) details.get(1);
                        date_obj_day = (JSONObject) details.get(2);
                        dateViewHolder.yearFlg.setText(date_obj_year.getString("year").toString());
                        dateViewHolder.yearFlg.setVisibility(View.INVISIBLE);
                        dateViewHolder.monthFlg.setText(date_obj_month.getString("month").toString());
                        dateViewHolder.monthFlg.setVisibility(View.INVISIBLE);
                        dateViewHolder.dayFlg.setText(date_obj_day.getString("day").toString());
                        dateViewHolder.dayFlg.setVisibility(View.INVISIBLE);
                    }
                    final StringUtil strUtil = new StringUtil();

                    final String date_pattern = "yyyy-MM-dd";
                    // Defaults used for any part that is hidden or absent from the saved answer:
                    // 1990-01-01.
                    String y = "1990";
                    String m = "01";
                    String d = "01";
                    JSONArray temp_value_date = (JSONArray) obj.get("value");

                    // The saved answer is read only under the usual prefill rule; otherwise the
                    // defaults are shown.
                    if(question_type.length() == 0 || (question_type.has(itemId) && question_type.getString(itemId).equals(typeId))) {
                        String answer_date = "";
                        if (temp_value_date.length() > 0) {
                            answer_date = ((JSONObject) temp_value_date.get(0)).getString("answer");
                        }
                        Log.i("datePicker", answer_date);
                        String strJapanNengo = "年月日";
                        // A flag of "false" hides that field; its spinner is looked up by the
                        // platform id name, and if the picker has no child with that id,
                        // findViewById returns null and setVisibility throws into the outer catch.
                        if (date_obj_year.getString("year").equals("false")) {
                            int yearSpinnerId = Resources.getSystem().getIdentifier("year","id", "android");
                            View yearSpinner = dateViewHolder.datePicker.findViewById(yearSpinnerId);
                            yearSpinner.setVisibility(View.GONE);
                            strJapanNengo = strJapanNengo.replaceAll("年", "");
                        } else {
                            // The saved answer packs only the shown parts as digits with no
                            // separators, year first; e.g. all parts shown and "19850315" gives
                            // 1985, 03, 15.
                            if (answer_date.length() >= 4) {
                                y = answer_date.substring(0, 4);
                            }
                        }
                        if (date_obj_month.getString("month").equals("false")) {
                            int monthSpinnerId = Resources.getSystem().getIdentifier("month","id", "android");
                            View monthSpinner = dateViewHolder.datePicker.findViewById(monthSpinnerId);
                            monthSpinner.setVisibility(View.GONE);
                            strJapanNengo = strJapanNengo.replaceAll("月", "");
                        } else {
                            // Month follows the year when the year is shown, otherwise it starts
                            // the string; e.g. year hidden and "0315" gives month 03.
                            if (!date_obj_year.getString("year").equals("false") && answer_date.length() >= 6) {
                                m = answer_date.substring(4, 6);
                            } else {
                                if (answer_date.length() >= 2) {
                                    m = answer_date.substring(0, 2);
                                }
                            }
                        }
                        if (date_obj_day.getString("day").equals("false")) {
                            int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
                            View daySpinner = dateViewHolder.datePicker.findViewById(daySpinnerId);
                            daySpinner.setVisibility(View.GONE);
                            strJapanNengo.replaceAll("日", "");
                        } else {
                            // Day offset depends on which earlier parts are shown: 6 with year and
                            // month, 4 with year only, 2 with month only, 0 with neither; e.g.
                            // year shown, month hidden and "198515" gives day 15.
                            if (!date_obj_year.getString("year").equals("false") && !date_obj_month.getString("month").equals("false") && answer_date.length() >= 8) {
                                d = answer_date.substring(6, 8);
                            } else if (!date_obj_year.getString("year").equals("false") && answer_date.length() >= 6) {
                                d = answer_date.substring(4, 6);
                            } else if (!date_obj_month.getString("month").equals("false") && answer_date.length() >= 4) {
                                d = answer_date.substring(2, 4);
                            } else {
                                if (answer_date.length() >= 2) {
                                    d = answer_date.substring(0, 2);
                                }
                            }
                        }
                    }
                    Log.i("Y", y);
                    Log.i("m", m);
                    Log.i("d", d);
                    // Joined in the yyyy-MM-dd shape that date_pattern expects, e.g. "1985-03-15".
                    String ymd = String.format("%1$s-%2$s-%3$s", y, m, d);
                    Log.i("ymd", ymd);
                    final Calendar calender = strUtil.stringToCalendar(ymd, date_pattern);
                    // Calendar.MONTH is zero-based, which is also what DatePicker.updateDate
                    // expects, so the values pass through unchanged.
                    dateViewHolder.datePicker.updateDate(
                            calender.get(Calendar.YEAR),
                            calender.get(Calendar.MONTH),
                            calender.get(Calendar.DAY_OF_MONTH)
                    );
                    Log.i("Set Question: ", "5 date");
                    Log.i("更新前", question_type_tmp.toString());
                    question_type_tmp.put(itemId, typeId);
                    Log.i("更新後", question_type_tmp.toString());
                    break;

                default:
                    // 未対応の形式：空の行
                    convertView = new View(context);
                    break;
            }
            // Saved only when the switch finished without an exception, so a row that failed
            // midway leaves the stored map as it was after the previous successful call.
            SharedData.setQuestionTypeTmp(getContext(), question_type_tmp.toString());
        } catch (JSONException e) {
            Log.e("Question set:", e.toString());
        } catch(Exception e) {
            Log.e("Question set:", e.toString());
        }

        // Returns the newly inflated row (an empty view when the type is unknown), or the
        // convertView passed in when parsing failed before inflation.
        return convertView;
    }

    /**
     * Looks up the row's child views by id; the holder is not attached to the view as a tag, so
     * each getView call repeats these lookups.
     */
    private FreeWordViewHolder createFreeWordViewHolder(View view) {
        FreeWordViewHolder freeWordViewHolder = new FreeWordViewHolder();
        freeWordViewHolder.questionTitle = (TextView) view.findViewById(R.id.questionTitle);
        freeWordViewHolder.requireFlg = (TextView) view.findViewById(R.id.requireFlg);
        freeWordViewHolder.koumoku_type_id = (TextView) view.findViewById(R.id.koumoku_type_id);
        freeWordViewHolder.item_id = (TextView) view.findViewById(R.id.item_id);
        freeWordViewHolder.requireLabel = (TextView) view.findViewById(R.id.requireText);
        freeWordViewHolder.profileQuestionFreeWord = (EditText) view.findViewById(R.id.profileQuestionFreeWord);
        return freeWordViewHolder;
    }

    /**
     * The layout must contain each id looked up here; a missing one leaves the field null and its
     * first use in getView throws.
     */
    private SelectViewHolder createSelectViewHolder(View view) {
        SelectViewHolder selectViewHolder = new SelectViewHolder();
        selectViewHolder.questionTitle = (TextView) view.findViewById(R.id.questionTitle);
        selectViewHolder.profileQuestionSelectSpinner = (Spinner) view.findViewById(R.id.profileQuestionSelectSpinner);
        selectViewHolder.requireFlg = (TextView) view.findViewById(R.id.requireFlg);
        selectViewHolder.koumoku_type_id = (TextView) view.findViewById(R.id.koumoku_type_id);
        selectViewHolder.item_id = (TextView) view.findViewById(R.id.item_id);
        selectViewHolder.requireLabel = (TextView) view.findViewById(R.id.requireText);
        return selectViewHolder;
    }

    /**
     * The multi-select layout must declare a MultiSpinner at this id, or the cast fails.
     */
    private MultiSelectViewHolder createMultiSelectViewHolder(View view) {
        MultiSelectViewHolder multiSelectViewHolder = new MultiSelectViewHolder();
        multiSelectViewHolder.questionTitle = (TextView) view.findViewById(R.id.questionTitle);
        multiSelectViewHolder.profileQuestionMultiSelectListView = (MultiSpinner) view.findViewById(R.id.profileQuestionMultiSelectListView);
        multiSelectViewHolder.requireFlg = (TextView) view.findViewById(R.id.requireFlg);
        multiSelectViewHolder.koumoku_type_id = (TextView) view.findViewById(R.id.koumoku_type_id);
        multiSelectViewHolder.item_id = (TextView) view.findViewById(R.id.item_id);
        multiSelectViewHolder.requireLabel = (TextView) view.findViewById(R.id.requireText);
        return multiSelectViewHolder;
    }

    /**
     * Date rows also carry three invisible TextViews for the year, month and day flags.
     */
    private DateViewHolder createDateViewHolder(View view) {
        DateViewHolder dateViewHolder = new DateViewHolder();
        dateViewHolder.questionTitle = (TextView) view.findViewById(R.id.questionTitle);
        dateViewHolder.datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        dateViewHolder.requireFlg = (TextView) view.findViewById(R.id.requireFlg);
        dateViewHolder.koumoku_type_id = (TextView) view.findViewById(R.id.koumoku_type_id);
        dateViewHolder.item_id = (TextView) view.findViewById(R.id.item_id);
        dateViewHolder.yearFlg = (TextView) view.findViewById(R.id.yearFlg);
        dateViewHolder.monthFlg = (TextView) view.findViewById(R.id.monthFlg);
        dateViewHolder.dayFlg = (TextView) view.findViewById(R.id.dayFlg);
        dateViewHolder.requireLabel = (TextView) view.findViewById(R.id.requireText);
        return dateViewHolder;
    }

    /**
     * Number rows add prefix and suffix TextViews that getView shows only when a detail asks for
     * them.
     */
    private NumberViewHolder createNumberViewHolder(View view) {
        NumberViewHolder numberViewHolder = new NumberViewHolder();
        numberViewHolder.questionTitle = (TextView) view.findViewById(R.id.questionTitle);
        numberViewHolder.requireFlg = (TextView) view.findViewById(R.id.requireFlg);
        numberViewHolder.koumoku_type_id = (TextView) view.findViewById(R.id.koumoku_type_id);
        numberViewHolder.item_id = (TextView) view.findViewById(R.id.item_id);
        numberViewHolder.profileQuestionNumber = (EditText) view.findViewById(R.id.profileQuestionNumber);
        numberViewHolder.requireLabel = (TextView) view.findViewById(R.id.requireText);
        numberViewHolder.numberPrefix = (TextView) view.findViewById(R.id.numberPrefix);
        numberViewHolder.numberSuffix = (TextView) view.findViewById(R.id.numberSuffix);
        return numberViewHolder;
    }

    /**
     * Plain field holder for a free-text row, filled by createFreeWordViewHolder and used only
     * within one getView call.
     */
    private static class FreeWordViewHolder {
        public TextView questionTitle;
        public EditText profileQuestionFreeWord;
        public TextView requireFlg;
        public TextView requireLabel;
        public TextView koumoku_type_id;
        public TextView item_id;
    }

    /**
     * Holder for a single-select row; the spinner's adapter and listener are set in getView.
     */
    private static class SelectViewHolder {
        public TextView questionTitle;
        public Spinner profileQuestionSelectSpinner;
        public TextView requireFlg;
        public TextView requireLabel;
        public TextView koumoku_type_id;
        public TextView item_id;
    }

    /**
     * Holder for a multi-select row; profileQuestionMultiSelectListView is a MultiSpinner despite
     * its name.
     */
    private static class MultiSelectViewHolder {
        public TextView questionTitle;
        public MultiSpinner profileQuestionMultiSelectListView;
        public TextView requireFlg;
        public TextView requireLabel;
        public TextView koumoku_type_id;
        public TextView item_id;
    }

    /**
     * Holder for a date row; yearFlg, monthFlg and dayFlg hold the raw flag strings from details.
     */
    private static class DateViewHolder {
        public TextView questionTitle;
        public DatePicker datePicker;
        public TextView requireFlg;
        public TextView requireLabel;
        public TextView koumoku_type_id;
        public TextView item_id;
        public TextView yearFlg;
        public TextView monthFlg;
        public TextView dayFlg;
    }

    /**
     * Holder for a number row, including the optional prefix and suffix labels.
     */
    private static class NumberViewHolder {
        public TextView questionTitle;
        public EditText profileQuestionNumber;
        public TextView requireFlg;
        public TextView requireLabel;
        public TextView koumoku_type_id;
        public TextView item_id;
        public TextView numberPrefix;
        public TextView numberSuffix;
    }

    //削除フラグを設定
    public void setDelFlg(boolean flg) {
        // Only stores the flag; nothing else in this class changes on this call.
        this.delFlg = flg;
    }
    //削除フラグを取得
    public boolean getDelFlg() {
        return this.delFlg;
    }
    public HashMap getMultiSelectedIdHashMap() {
        // Returns the live map rather than a copy; values are Lists of Integer option ids keyed by
        // item_id string.
        return multiSelectedIdsHashMap;
    }
    public HashMap getSelectedIdHashMap() {
        // Returns the live map of item_id to a chosen option id or raw saved answer string.
        return selectedIdHashMap;
    }

    /**
     * アイテム削除Listener.
     */
    class DeleteListener implements View.OnClickListener {
        /**
         * Activity whose support fragment manager shows the dialog.
         */
        FragmentActivity activity;
        TalkTimelineActivity chatActivity;
        ProfileQuestionsAdapter adapter;
        int position;

        public DeleteListener(FragmentActivity activity,
                              ProfileQuestionsAdapter adapter, int position) {
            this.activity = activity;
            // The cast requires activity to be a TalkTimelineActivity; any other FragmentActivity
            // makes the constructor throw ClassCastException.
            this.chatActivity = (TalkTimelineActivity) activity;
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            DialogFragment dialog = new TalkDeleteDialogFragment();
            Bundle args = new Bundle();
            // talk_id is the clicked view's id, not a value from the question data.
            args.putInt("talk_id", v.getId());
            // position is the one fixed at construction, so it no longer points at the same row if
            // earlier rows are removed in the meantime.
            args.putInt("position", position);
            dialog.setArguments(args);
            // The dialog gets only the bundle, with no reference to this adapter.
            dialog.show(this.activity.getSupportFragmentManager(), "test");
        }
    }
}
