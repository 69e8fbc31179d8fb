/*
 * Keeps the app's settings, flags and cached identity values in one private SharedPreferences
 * file, with a static setter and getter for each key. Every accessor opens the file named by
 * PREFERENCES_KEY. Each setter puts one typed value and commits it synchronously, and each getter
 * reads that value back with a fixed fallback when the key is absent. All state lives in that
 * file, so a value written from one screen is seen by any later reader in the same app, and clear
 * wipes every key at once. getUUID and getUA build and store their value on the first read, and
 * getUAForExternalPage combines the stored agent with the platform's WebView agent.
 */
package com.zenlanex.chain.tac03449.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenlanex.chain.tac03449.R;

import java.util.Locale;
import java.util.UUID;

public class SharedData {

    /**
     * Name of the one preferences file behind every accessor in this class. Changing it leaves
     * values written under the old name unreachable, so every getter would fall back to its
     * default.
     */
    public static final String PREFERENCES_KEY = "SharedData";

    /**
     * Key strings inside that file. Each key is written and read with one type by its accessor
     * pair. SharedPreferences throws ClassCastException when a key is read with a getter of a
     * different type, so a key's stored type and its getter's type must stay the same.
     */
    public static final String PREFERENCES_KEY_ANDROID_ID = "android_id";
    public static final String PREFERENCES_KEY_CLICK_COUNT = "click_count";
    public static final String PREFERENCES_KEY_DEEPLINK_URL = "deeplink_url";
    public static final String PREFERENCES_KEY_EVENT_ID = "event_id";
    public static final String PREFERENCES_KEY_EVENT_TYPE = "event_type";
    public static final String PREFERENCES_KEY_LINK = "link";
    public static final String PREFERENCES_KEY_LOCATION = "location";
    public static final String PREFERENCES_KEY_MESSAGE = "message";
    public static final String PREFERENCES_KEY_PUSH = "push";
    public static final String PREFERENCES_KEY_PUSH_KEY = "push_key";
    public static final String PREFERENCES_KEY_RID = "registrationId";
    public static final String PREFERENCES_KEY_SOUND = "sound";
    public static final String PREFERENCES_KEY_STARTED = "started";
    public static final String PREFERENCES_KEY_UA = "ua";
    public static final String PREFERENCES_KEY_UUID = "uuid";

    /**
     * Profile values, all stored as strings and read back as "" when unset.
     */
    public static final String PREFERENCES_KEY_NAME = "name";
    public static final String PREFERENCES_KEY_KANA = "kana";
    public static final String PREFERENCES_KEY_TEL = "tel";
    public static final String PREFERENCES_KEY_MAIL = "mail";
    public static final String PREFERENCES_KEY_GENDER = "gender";
    public static final String PREFERENCES_KEY_BIRTH_DATE = "birth_date";

    /**
     * Titles for the profile fields, stored as strings under their own keys. They are kept apart
     * from the name, kana and birth-date values, so changing a value leaves its title as it was.
     */
    public static final String PROFILE_NAME_TITLE = "profile_name_title";
    public static final String PROFILE_KANA_TITLE = "profile_kana_title";
    public static final String PROFILE_BIRTHDAY_TITLE = "profile_birthday_title";

    /**
     * Several of these are read with a default of true rather than false. isStartUp,
     * isFirstSegment and isPassword report true on a fresh install or after clear, while
     * isBackHome reports false.
     */
    public static final String IS_START_UP = "start_up";
    public static final String IS_FIRST_SEGMENT = "first_segment";
    public static final String IS_BACK_HOME = "is_back_home";
    public static final String IS_PASSWORD = "is_password";

    /**
     * Stored as an int. getReaderType returns 0 until setReaderType has run, so a stored 0 and a
     * missing key read the same.
     */
    public static final String READER_TYPE = "reader_type";

    //利用設定表示時に利用
    public static final String USE_SETTING = "user_setting";

    public static final String QUESTION_TYPE = "question_type";
    public static final String QUESTION_TYPE_TMP = "question_type_tmp";

    /**
     * The stamp counters are ints that default to 0. STAMP_GET and STAMP_DELETE below are booleans
     * that default to false.
     */
    public static final String STAMP_TOTAL = "stamp_total";
    public static final String STAMP_REMAIN = "stamp_remain";

    public static final String STAMP_GET = "stamp_get";
    public static final String STAMP_DELETE = "stamp_delete";

    /**
     * The header image path and colours are plain strings. Nothing in this class parses or checks
     * them, and each getter returns "" when unset.
     */
    public static final String HEADER_IMAGE_PATH = "header_image_path";

    public static final String HEADER_COLOR = "header_color";
    public static final String HEADER_TEXT_COLOR = "header_text_color";

    /**
     * Holds a whole JSON document as one string. getMenuJson returns the raw text, so parsing it,
     * and handling a parse failure, is the caller's job.
     */
    public static final String MENU_JSON = "menu_json";

    /**
     * END_FLG is read with a default of true, so isEnd reports true before setEndFlg is ever
     * called.
     */
    public static final String END_FLG = "end_flg";
    public static final String TALK_SHOW_TOP = "talk_show_top";
    public static final String TALK_ID = "talk_id";
    public static final String TALK_SHOP_NAME = "talk_shop_name";
    public static final String TALK_SHOP_ID = "talk_shop_id";
    //トーク画像更新フラグ
    public static final String TALK_ADMIN_IMAGE_UPDATE_FLG = "talk_admin_image_update_flg";
    //トーク用表示画像キャッシュデフォルトクリア時間フラグ
    public static final String TALK_CLEAR_SETTING_CACHE = "talk_admin_image_updated_at";
    //トークマルチ店舗利用可能か
    public static final String TALK_MULTI_SHOP_FLG = "talk_multi_shop_flg";
    //トーク動画機能利用可能か
    public static final String TALK_MOVIE_FLG = "talk_movie_flg";
    /**
     * Boolean key that defaults to false. It is written by setStampCodeErr and read by
     * isStampCodeErr.
     */
    public static final String IS_STAMP_CODE_ERR = "is_stamp_code_err";

    public static final String STAMP_COMP_FLG = "stamp_comp_flg";
    public static final String IS_STAMP = "is_stamp";
    public static final String STAMP_SEQ = "stamp_seq";
    /**
     * Booking contact values are kept as strings with "" defaults. They are separate from the
     * profile name, mail and tel keys, so writing one set never changes the other.
     */
    public static final String BOOKING_USER_NAME = "booking_user_name";
    public static final String BOOKING_USER_EMAIL = "booking_user_email";
    public static final String BOOKING_USER_PHONE = "booking_user_phone";

    public static final String TAP_PUSH_IN_TOPMENU = "tap_push_in_topmenu";

    /**
     * COUPON_REDIRECT_FLG is a boolean. COUPON_ID_HISTORY is a string that reads as "0", not "",
     * when unset.
     */
    public static final String COUPON_REDIRECT_FLG = "coupon_redirect_flg";
    public static final String COUPON_ID_HISTORY = "coupon_id_history";

    //スタンプ後に戻る時用
    public static final String STAMPED_FLG_FOR_BACK = "stamped_flg_for_back";

    public static final String DIRECT_FROM_TOP = "direct_from_top";

    public static final String HAMBURGER_TOP_TAP = "hamburger_top_tap";

    //DeepLink辞書
    public static final String INTRODUCE_TYPE = "introduce_type";
    /**
     * INTRODUCE_TYPE reads as null when unset, but INTRODUCE_KEY reads as "". Callers have to
     * check the two in different ways.
     */
    public static final String INTRODUCE_KEY = "introduce_key";
    public static final String PROFILE_YET = "profile_yet";

    /**
     * Stored as a string, not a boolean. getInitialActivation returns "0" when nothing has been
     * written.
     */
    public static final String INITIAL_ACTIVATION = "initial_activation";


    //ハンバーガーメニューからStartしたかのFlg
    public static final String FROM_HAMBURGER = "from_hamburger";
    /**
     * Navigation state that screens share through the file. MAP_FLG and PUSH_NOTIFICATION are
     * booleans defaulting to false. URL, REFERER and BACK_TO_ACTIVITY are strings defaulting to
     * "". BACK_TOP is a boolean defaulting to true.
     */
    public static final String MAP_FLG = "map_flg";
    public static final String URL = "url";
    public static final String REFERER = "referer";
    public static final String PUSH_NOTIFICATION = "push_notification";
    public static final String BACK_TO_ACTIVITY = "back_to_activity";
    public static final String BACK_TOP = "back_top";

    /**
     * Display size as ints, in whatever unit the caller passes. Both read as 0 before the first
     * write, so a reader cannot tell an unset size from a stored 0.
     */
    public static final String DISPLAY_HEIGHT = "display_height";
    public static final String DISPLAY_WIDTH = "display_width";

    /**
     * Every setter in the class follows this pattern: open the file, take an Editor, put one value
     * and commit. commit writes synchronously on the calling thread and returns whether the write
     * succeeded. The result is dropped, so a failed write goes unreported to the caller.
     */
    public static void setReaderType(Context context, int device) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        // The put and the commit must stay chained on the same Editor. Puts on an Editor change
        // nothing in the stored file until commit or apply runs.
        edit.putInt(READER_TYPE, device).commit();
    }

    /**
     * Returns the stored int, or 0 when setReaderType has never run or clear has removed the key.
     */
    public static int getReaderType(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        int device = sp.getInt(READER_TYPE, 0);

        return device;
    }

    /**
     * isStampCodeErr returns false until this method has committed true.
     */
    public static void setStampCodeErr(Context context, boolean err) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(IS_STAMP_CODE_ERR, err).commit();
    }
    public static boolean isStampCodeErr(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        boolean err = sp.getBoolean(IS_STAMP_CODE_ERR, false);

        return err;
    }

    /**
     * SharedPreferences treats putString with a null value as removing the key. After
     * setStampSeq(context, null), getStampSeq returns "".
     */
    public static void setStampSeq(Context context, String seq) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(STAMP_SEQ, seq).commit();
    }

    /**
     * Returns the sequence exactly as stored, with no trimming or format check, or "" when unset.
     */
    public static String getStampSeq(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        String seq = sp.getString(STAMP_SEQ, "");

        return seq;
    }

    /**
     * The three booking setters write separate keys, each with its own synchronous commit. Saving
     * name, email and phone together takes three writes, and updating one leaves the others as
     * they were.
     */
    public static void setBookingUserName(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(BOOKING_USER_NAME, name).commit();
    }

    /**
     * Returns "" both when no name was stored and when an empty name was stored.
     */
    public static String getBookingUserName(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        String name = sp.getString(BOOKING_USER_NAME, "");

        return name;
    }

    public static void setBookingUserEmail(Context context, String mail) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(BOOKING_USER_EMAIL, mail).commit();
    }

    public static String getBookingUserEmail(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        String mail = sp.getString(BOOKING_USER_EMAIL, "");

        return mail;
    }

    public static void setBookingUserPhone(Context context, String phone) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(BOOKING_USER_PHONE, phone).commit();
    }

    public static String getBookingUserPhone(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        String phone = sp.getString(BOOKING_USER_PHONE, "");

        return phone;
    }

    /**
     * The parameter is a boxed Boolean that putBoolean unboxes. Passing null throws
     * NullPointerException before anything is written.
     */
    public static void setTapPushInMenu(Context context, Boolean tap) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(TAP_PUSH_IN_TOPMENU, tap).commit();
    }

    /**
     * Wraps the primitive read in a Boolean, so the result is never null. It is false when unset.
     */
    public static Boolean getTapPushInMenu(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        Boolean tap= sp.getBoolean(TAP_PUSH_IN_TOPMENU, false);

        return tap;
    }

    /**
     * The boxed parameter is unboxed here as well, so a null flag throws instead of being stored.
     */
    public static void setCouponRedirectFlg(Context context, Boolean flg) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(COUPON_REDIRECT_FLG, flg).commit();
    }

    public static Boolean getCouponRedirectFlg(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        Boolean flg = sp.getBoolean(COUPON_REDIRECT_FLG, false);
        return flg;
    }

    /**
     * Stores one id string under a single key. Each call replaces the previous value; it does not
     * add to a list.
     */
    public static void setCouponIdHistory(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(COUPON_ID_HISTORY, id).commit();
    }

    /**
     * Defaults to "0" rather than "". A caller that tests for "" never sees the unset case.
     */
    public static String getCouponIdHistory(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(COUPON_ID_HISTORY, "0");
    }

    /**
     * Boxed Boolean parameter: null throws NullPointerException when unboxed for putBoolean.
     */
    public static void setDirectFromTop(Context context, Boolean flg) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(DIRECT_FROM_TOP, flg).commit();
    }

    /**
     * Returns a primitive boolean, false until setDirectFromTop has stored true.
     */
    public static boolean getDirectFromTop(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getBoolean(DIRECT_FROM_TOP, false);
    }

    /**
     * The boxed isTopPage is unboxed for putBoolean, so null is not a valid argument.
     */
    public static void setHamburgerTopTap(Context context, Boolean isTopPage) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(HAMBURGER_TOP_TAP, isTopPage).commit();
    }

    public static Boolean getHamburgerTopTap(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getBoolean(HAMBURGER_TOP_TAP, false);
    }

    public static void setIntroduceType(Context context, String type) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(INTRODUCE_TYPE, type).commit();
    }

    /**
     * The only getter in this class with a null default. Before setIntroduceType runs, or after
     * clear, callers get null and must check for it before calling methods on the result.
     */
    public static String getIntroduceType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(INTRODUCE_TYPE, null);
    }

    public static void setIntroduceKey(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(INTRODUCE_KEY, key).commit();
    }

    /**
     * Unlike getIntroduceType, this falls back to "" rather than null.
     */
    public static String getIntroduceKey(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(INTRODUCE_KEY, "");
    }

    /**
     * The flag is a string, so any text is accepted and stored unchanged. Nothing limits it to "0"
     * and "1".
     */
    public static void setInitialActivation(Context context, String flg) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(INITIAL_ACTIVATION, flg).commit();
    }

    /**
     * Returns "0" when unset, matching the form a caller would compare against.
     */
    public static String getInitialActivation(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(INITIAL_ACTIVATION, "0");
    }

    /**
     * Boolean key that defaults to false when unset.
     */
    public static void setFromHamburger(Context context, boolean is_using) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(FROM_HAMBURGER, is_using).commit();
    }

    public static boolean getFromHamburger(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getBoolean(FROM_HAMBURGER, false);
    }

    /**
     * MAP_FLG is independent of the other navigation keys. Setting it changes nothing else in the
     * file.
     */
    public static void setMapFlg(Context context, boolean mapFlg) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(MAP_FLG, mapFlg).commit();
    }

    public static boolean getMapFlg(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getBoolean(MAP_FLG, false);
    }
    
    /**
     * Stores the URL text as given. Nothing here checks that it parses, and null removes the key.
     */
    public static void setUrl(Context context, String url) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(URL, url).commit();
    }

    public static String getUrl(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(URL, "");
    }

    /**
     * Stored separately from URL, so the two can be set in either order and read back
     * independently.
     */
    public static void setReferer(Context context, String referer) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(REFERER, referer).commit();
    }

    public static String getReferer(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(REFERER, "");
    }

    /**
     * This writes PUSH_NOTIFICATION, which getPushNotification reads. It is a different key from
     * PREFERENCES_KEY_PUSH used by setPush and getPush, so changing one leaves the other
     * unchanged.
     */
    public static void setPushNotificationFlg(Context context, boolean flg) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(PUSH_NOTIFICATION, flg).commit();
    }

    public static boolean getPushNotification(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getBoolean(PUSH_NOTIFICATION, false);
    }

    /**
     * ブラウザから戻るページを設定
     */
    public static void setBackActivity(Context context, String tag){
      // Stores a tag string under BACK_TO_ACTIVITY. getBackActivity returns "" when none was
      // stored, so "" stands for no stored target.
      SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
      SharedPreferences.Editor edit = sp.edit();
      edit.putString(BACK_TO_ACTIVITY, tag).commit();
    }

    public static String getBackActivity(Context context) {
      SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
      return  sp.getString(BACK_TO_ACTIVITY, "");
    }
    /**
     * BACK_TOP is written as a plain boolean.
     */
    public static void setBackTop(Context context, boolean flg){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(BACK_TOP, flg).commit();
    }
    public static boolean getBackTop(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        // Defaults to true, so getBackTop reports true until setBackTop(false) has been committed.
        return  sp.getBoolean(BACK_TOP, true);
    }
    /**
     * Any int is stored unchanged, including zero or negative values.
     */
    public static void setDisplayHeight(Context context, int height){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(DISPLAY_HEIGHT, height).commit();
    }
    /**
     * Returns 0 when setDisplayHeight has never run.
     */
    public static int getDisplayHeight(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return  sp.getInt(DISPLAY_HEIGHT, 0);
    }
    /**
     * Width and height are separate keys, so saving both takes two commits.
     */
    public static void setDisplayWidth(Context context, int width){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(DISPLAY_WIDTH, width).commit();
    }
    public static int getDisplayWidth(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return  sp.getInt(DISPLAY_WIDTH, 0);
    }
    
    //カムステップ
    public static void setQuestionTypeTmp(Context context, String type) {
        // The temporary and final question types live under two keys. Writing one never updates
        // the other, so copying between them is up to callers.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(QUESTION_TYPE_TMP, type).commit();
    }

    public static String getQuestionTypeTmp(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        String type = sp.getString(QUESTION_TYPE_TMP, "");

        return type;
    }

    /**
     * QUESTION_TYPE is stored as text, independent of QUESTION_TYPE_TMP.
     */
    public static void setQuestionType(Context context, String type) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(QUESTION_TYPE, type).commit();
    }

    /**
     * Returns "" when no final type has been stored.
     */
    public static String getQuestionType(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        String type = sp.getString(QUESTION_TYPE, "");

        return type;
    }

    //利用設定
    public static void setUseSetting(Context context, boolean set) {
        // Boolean stored under the key string "user_setting".
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(USE_SETTING, set).commit();
    }

    /**
     * False when unset or after clear.
     */
    public static boolean isUseSetting(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        boolean set = sp.getBoolean(USE_SETTING, false);

        return set;
    }

    /**
     * Profile情報が登録済みかのフラグ設定
     */
    public static void setProfileYet(Context context, boolean flg) {
        // Boolean written under PROFILE_YET.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(PROFILE_YET, flg).commit();
    }

    /**
     * Profile情報が登録済みかのフラグ取得
     */
    public static boolean getProfileYet(Context context) {

        // False when unset, and clear resets it to false.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.getBoolean(PROFILE_YET, false);
    }

    /**
     * Stored as an int, not a boolean. getStarted returns 0 until a value has been written.
     */
    public static void setStarted(Context context, int started) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putInt(PREFERENCES_KEY_STARTED, started).commit();
    }

    public static int getStarted(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.getInt(PREFERENCES_KEY_STARTED, 0);
    }

    /**
     * Writing "" here does not pin an empty id. getUUID treats "" as missing and replaces it with
     * a fresh random value on its next call.
     */
    public static void setUUID(Context context, String uuid) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PREFERENCES_KEY_UUID, uuid).commit();
    }

    /**
     * Reads the stored id and, when it is missing or "", creates a random UUID, stores it through
     * setUUID and returns it. Later calls return that same 36-character string until clear or
     * setUUID changes it.
     */
    public static String getUUID(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        //UUIDが設定されていない場合は、generate
        String uuid = sp.getString(PREFERENCES_KEY_UUID, "");
        if (uuid.equals("")) {
            // UUID.randomUUID gives a random version-4 id. Its toString form is five
            // dash-separated hex groups of 8, 4, 4, 4 and 12 digits.
            uuid = UUID.randomUUID().toString();
            setUUID(context, uuid);
        }
        // On the first call this returns the value it has just committed, so the caller and later
        // reads agree.
        return uuid;
    }

    /**
     * The location, push, message and sound toggles all default to true. On a fresh install or
     * after clear, each reads as enabled until it is set to false.
     */
    public static void setLocation(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(PREFERENCES_KEY_LOCATION, value).commit();
    }

    public static boolean getLocation(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.getBoolean(PREFERENCES_KEY_LOCATION, true);
    }

    /**
     * Writes PREFERENCES_KEY_PUSH. This is unrelated to PUSH_NOTIFICATION above.
     */
    public static void setPush(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(PREFERENCES_KEY_PUSH, value).commit();
    }

    public static boolean getPush(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        // True when unset, unlike getPushNotification, which falls back to false.
        return sp.getBoolean(PREFERENCES_KEY_PUSH, true);
    }

    public static void setMessage(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(PREFERENCES_KEY_MESSAGE, value).commit();
    }

    public static boolean getMessage(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.getBoolean(PREFERENCES_KEY_MESSAGE, true);
    }

    public static void setSound(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(PREFERENCES_KEY_SOUND, value).commit();
    }

    public static boolean getSound(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.getBoolean(PREFERENCES_KEY_SOUND, true);
    }

    /**
     * Stored as the given string; null removes the key, so getPushKey then returns "".
     */
    public static void setPushKey(Context context, String push) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PREFERENCES_KEY_PUSH_KEY, push).commit();
    }

    public static String getPushKey(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.getString(PREFERENCES_KEY_PUSH_KEY, "");
    }

    /**
     * Event type and id use separate keys and separate commits. Writing one leaves the other as it
     * was.
     */
    public static void setEventType(Context context, String type) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PREFERENCES_KEY_EVENT_TYPE, type).commit();
    }

    public static String getEventType(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.getString(PREFERENCES_KEY_EVENT_TYPE, "");
    }

    /**
     * The id is kept as text, so numeric ids keep any leading zeros they were given.
     */
    public static void setEventId(Context context, String id) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PREFERENCES_KEY_EVENT_ID, id).commit();
    }

    public static String getEventId(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.getString(PREFERENCES_KEY_EVENT_ID, "");
    }

    /**
     * Stores the count as given. Nothing here increments it, so a caller counting clicks must call
     * getClickCount, add one and write the sum back.
     */
    public static void setClickCount(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putInt(PREFERENCES_KEY_CLICK_COUNT, count).commit();
    }

    public static int getClickCount(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.getInt(PREFERENCES_KEY_CLICK_COUNT, 0);
    }

    /**
     * Removes every key in the file at once, including the cached UUID and user agent. The next
     * getUUID generates a new id, the next getUA rebuilds the agent, and every getter returns its
     * default. Returns the result of commit.
     */
    public static boolean clear(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.edit().clear().commit();

    }

    /**
     * Overwrites the cached agent string. Storing "" makes the next getUA rebuild it from the
     * device values.
     */
    public static void setUA(Context context, String ua) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PREFERENCES_KEY_UA, ua).commit();
    }

    /**
     * Returns the cached agent when one is stored. Otherwise it builds one from the ua_keyword
     * string resource, the app's versionCode, the device model, the OS release and the default
     * locale, stores it and returns it.
     */
    public static String getUA(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        String ua = sp.getString(SharedData.PREFERENCES_KEY_UA, "");

        // Stays 0 if the package lookup throws, so the agent then carries "/0" after the keyword.
        int versionCode = 0;

        // Once cached, the string is reused as it is. A later app update or locale change does not
        // appear until clear or setUA("") removes it.
        if (!ua.equals("")) {
            return ua;
        }

        String keyword = context.getString(R.string.ua_keyword);
        try {
            // Looks up the app's own installed package to read its versionCode. Only the checked
            // NameNotFoundException is caught.
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }

        // For example, keyword "Shop", versionCode 12, model "ModelX", release "13" and locale
        // ja_JP give "Shop/12 (ModelX; 13; Android; ja_JP)". Locale.toString produces the
        // underscore form.
        ua = keyword + "/" + versionCode + " (" + Build.MODEL + "; " + Build.VERSION.RELEASE + "; Android; " + Locale.getDefault() + ")";

        // Storing the built string makes every later call take the early return above.
        setUA(context, ua);

        return ua;
    }

    /**
     * 外部ページ用ユーザーエージェント文字列の取得
     */
    public static String getUAForExternalPage(final Context context) {
        String ext_page_ua = "";
        // The app agent comes from getUA, so this call also builds and caches it when it is not
        // yet stored.
        String base_ua = getUA(context);
        // WebSettings.getDefaultUserAgent is a static call that needs no WebView and is available
        // from API 17. Older devices read the agent from the settings of a newly created WebView
        // instead.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            Log.d("userAgent17:", WebSettings.getDefaultUserAgent(context));
            // The result is the platform default agent, then " uplink ", then getUA's string, for
            // example "<default agent> uplink Shop/12 (ModelX; 13; Android; ja_JP)". The default
            // agent is fetched twice, once for the log line and once for the value.
            ext_page_ua = WebSettings.getDefaultUserAgent(context) + " uplink " + base_ua;
        }
        else
        {
            Log.d("userAgent16:", new WebView(context).getSettings().getUserAgentString());
            // Same layout as the newer branch. A separate WebView is created just to read its user
            // agent string.
            ext_page_ua = new WebView(context).getSettings().getUserAgentString() + " uplink " + base_ua;
        }

        return ext_page_ua;
    }

    /**
     * The registration id is stored as given; null removes the key.
     */
    public static void setRegistrationId(Context context, String registrationId) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PREFERENCES_KEY_RID, registrationId).commit();
    }

    /**
     * Returns "" until a registration id has been stored.
     */
    public static String getRegistrationId(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.getString(PREFERENCES_KEY_RID, "");
    }

    /**
     * The start-up flag is a boolean under IS_START_UP.
     */
    public static void setStartUp(Context context, boolean is_startup) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(IS_START_UP, is_startup).commit();
    }

    public static boolean isStartUp(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        // Defaults to true, so the first read on a fresh install, or after clear, reports
        // start-up.
        boolean is_startup = sp.getBoolean(IS_START_UP, true);

        return is_startup;
    }

    /**
     * IS_FIRST_SEGMENT, like IS_START_UP, stays true until false is committed.
     */
    public static void setFirstSegment(Context context, boolean is_first_segment) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(IS_FIRST_SEGMENT, is_first_segment).commit();
    }

    public static boolean isFirstSegment(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        // True when unset.
        boolean is_first_segment = sp.getBoolean(IS_FIRST_SEGMENT, true);

        return is_first_segment;
    }

    /**
     * Stores the boolean under IS_BACK_HOME.
     */
    public static void setBackHome(Context context, boolean is_back) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(IS_BACK_HOME, is_back).commit();
    }

    public static boolean isBackHome(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        // Unlike the start-up and first-segment flags, this defaults to false.
        boolean is_back = sp.getBoolean(IS_BACK_HOME, false);

        return is_back;
    }

    /**
     * Stores only a boolean flag under IS_PASSWORD, not a password value.
     */
    public static void setPassword(Context context, boolean is_password) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(IS_PASSWORD, is_password).commit();
    }

    public static boolean isPassword(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        // True when unset, so isPassword reports true before any call to setPassword.
        boolean is_password = sp.getBoolean(IS_PASSWORD, true);

        return is_password;
    }

    /**
     * Remaining and total stamps are separate ints. Nothing here keeps remain at or below total,
     * so that relation is left to callers.
     */
    public static void setStampRemain(Context context, int remain) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putInt(STAMP_REMAIN, remain).commit();
    }

    /**
     * Returns 0 when no count was stored.
     */
    public static int getStampRemain(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        int remain = sp.getInt(STAMP_REMAIN, 0);

        return remain;
    }

    /**
     * The total is overwritten with the given int, not added to the stored value.
     */
    public static void setStampTotal(Context context, int total) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putInt(STAMP_TOTAL, total).commit();
    }

    /**
     * Returns 0 until setStampTotal has run.
     */
    public static int getStampTotal(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        int total = sp.getInt(STAMP_TOTAL, 0);

        return total;
    }

    /**
     * Reads STAMPED_FLG_FOR_BACK, false when unset. setStamped below writes it.
     */
    public static boolean getStamped(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        boolean flgForBack = sp.getBoolean(STAMPED_FLG_FOR_BACK, false);
        return flgForBack;
    }
    public static void setStamped(Context context, boolean flgForBack) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(STAMPED_FLG_FOR_BACK, flgForBack).commit();
    }
    /**
     * Reads STAMP_COMP_FLG, false until setStampCompFlg stores true.
     */
    public static boolean getStampCompFlg(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getBoolean(STAMP_COMP_FLG, false);
    }
    public static void setStampCompFlg(Context context, boolean flg) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(STAMP_COMP_FLG, flg).commit();
    }
    /**
     * Stored as a string, not a boolean. getTalkShowTop returns "" when unset, so callers compare
     * text values.
     */
    public static void setTalkShowTop(Context context, String isShow) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(TALK_SHOW_TOP, isShow).commit();
    }
    public static String getTalkShowTop(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(TALK_SHOW_TOP, "");
    }

    /**
     * The talk ID is stored as a String under "talk_id".
     */
    public static void setTalkId(Context context, String talkId) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(TALK_ID, talkId).commit();
    }
    /**
     * Returns "" when no talk id has been stored.
     */
    public static String getTalkId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(TALK_ID, "");
    }
    /**
     * Shop name and shop id use separate keys, each with its own commit.
     */
    public static void setTalkShopName(Context context, String shopName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(TALK_SHOP_NAME, shopName).commit();
    }
    public static String getTalkShopName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(TALK_SHOP_NAME, "");
    }
    public static void setTalkShopId(Context context, String shopId) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(TALK_SHOP_ID, shopId).commit();
    }
    /**
     * Returns "" when no shop id has been stored.
     */
    public static String getTalkShopId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(TALK_SHOP_ID, "");
    }

    /**
     * Boolean under TALK_ADMIN_IMAGE_UPDATE_FLG.
     */
    public static void setTalkAdminImageUpdateFlg(Context context, boolean flg){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(TALK_ADMIN_IMAGE_UPDATE_FLG, flg).commit();
    }
    /**
     * Wraps the primitive read in a Boolean, so the result is never null; false when unset.
     */
    public static Boolean getTalkAdminImageUpdateFlg(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getBoolean(TALK_ADMIN_IMAGE_UPDATE_FLG, false);
    }

    /**
     * Takes a boxed Boolean that putBoolean unboxes, so null throws NullPointerException. The
     * value is stored under the "talk_admin_image_updated_at" key text.
     */
    public static void setTalkClearSettingCacheFlg(Context context, Boolean flg){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(TALK_CLEAR_SETTING_CACHE, flg).commit();
    }
    /**
     * Returns false until a value has been stored under that key.
     */
    public static Boolean getTalkClearSettingCacheFlg(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getBoolean(TALK_CLEAR_SETTING_CACHE, false);
    }

    //TALK_MULTI_SHOP_FLG
    public static void setTalkMultiShopFlg(Context context, String flg){
        // Stored as a string flag. getTalkMultiShopFlg, further down, returns "" when unset.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(TALK_MULTI_SHOP_FLG, flg).commit();
    }
    //TALK_MOVIE_FLG
    public static void setTalkMovieFlg(Context context, String flg){
        // The movie flag is also a string, so callers compare its text rather than testing a
        // boolean.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(TALK_MOVIE_FLG, flg).commit();
    }
    public static String getTalkMovieFlg(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(TALK_MOVIE_FLG, "");
    }

    /**
     * Reads TALK_MULTI_SHOP_FLG, the key that setTalkMultiShopFlg above writes.
     */
    public static String getTalkMultiShopFlg(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(TALK_MULTI_SHOP_FLG, "");
    }

    /**
     * The path is stored as text. Nothing here checks that a file exists at it.
     */
    public static void setHeaderImagePath(Context context, String path){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(HEADER_IMAGE_PATH, path).commit();
    }
    public static String getHeaderImagePath(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(HEADER_IMAGE_PATH, "");
    }

    /**
     * Colour strings are kept exactly as given. Parsing them into colour values is up to callers.
     */
    public static void setHeaderTextColor(Context context, String color){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(HEADER_TEXT_COLOR, color).commit();
    }
    public static String getHeaderTextColor(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(HEADER_TEXT_COLOR, "");
    }

    /**
     * HEADER_COLOR is separate from HEADER_TEXT_COLOR, and each has its own commit.
     */
    public static void setHeaderColor(Context context, String color){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(HEADER_COLOR, color).commit();
    }
    public static String getHeaderColor(Context context){
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(HEADER_COLOR, "");
    }

    /**
     * The whole menu document is written in one synchronous commit, so a large string takes
     * correspondingly longer to save.
     */
    public static void setMenuJson(Context context, String json) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(MENU_JSON, json).commit();
    }

    public static String getMenuJson(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(MENU_JSON, "");
    }

    /**
     * Stores the boolean under END_FLG.
     */
    public static void setEndFlg(Context context, boolean end_flg) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(END_FLG, end_flg).commit();
    }

    /**
     * Defaults to true, so isEnd reports true until setEndFlg(false) has been committed.
     */
    public static boolean isEnd(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        boolean end_flg = sp.getBoolean(END_FLG, true);

        return end_flg;
    }

    /**
     * STAMP_DELETE is a boolean; it is independent of STAMP_GET.
     */
    public static void setStampDelete(Context context, boolean del_flg) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(STAMP_DELETE, del_flg).commit();
    }

    /**
     * False when unset.
     */
    public static boolean isStampDelete(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        boolean del_flg = sp.getBoolean(STAMP_DELETE, false);

        return del_flg;
    }

    /**
     * STAMP_GET is a boolean flag, separate from the stamp counters.
     */
    public static void setStampGet(Context context, boolean get_flg) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(STAMP_GET, get_flg).commit();
    }

    public static boolean isStampGet(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        boolean get_flg = sp.getBoolean(STAMP_GET, false);

        return get_flg;
    }

    /**
     * IS_STAMP is its own key. It does not read or change the stamp counters or the other stamp
     * flags.
     */
    public static void setStamp(Context context, boolean is_stamp) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putBoolean(IS_STAMP, is_stamp).commit();
    }

    public static boolean isStamp(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        // False when unset or after clear.
        boolean is_stamp = sp.getBoolean(IS_STAMP, false);

        return is_stamp;

    }

    //profile
    public static void setGender(Context context, String gender) {
        // Gender is stored as free text. No set of allowed values is enforced here.
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PREFERENCES_KEY_GENDER, gender).commit();
    }

    public static String getGender(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.getString(PREFERENCES_KEY_GENDER, "");
    }

    /**
     * The birth date is kept as a string in whatever format the caller passes, with no parsing or
     * range check.
     */
    public static void setBirthDay(Context context, String birthDay) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PREFERENCES_KEY_BIRTH_DATE, birthDay).commit();
    }

    public static String getBirthDay(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.getString(PREFERENCES_KEY_BIRTH_DATE, "");
    }


    /**
     * Writes only the name value. Its getter, getName, comes further down, after the title
     * accessors.
     */
    public static void setName(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PREFERENCES_KEY_NAME, name).commit();
    }

    /**
     * Kana is stored under its own key, separate from the name.
     */
    public static void setKana(Context context, String kana) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PREFERENCES_KEY_KANA, kana).commit();
    }

    /**
     * Each title has a getter and a setter on its own PROFILE_*_TITLE key, and each reads as ""
     * when unset.
     */
    public static String getNameTitle(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(PROFILE_NAME_TITLE, "");
    }
    public static void setNameTitle(Context context, String title) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PROFILE_NAME_TITLE, title).commit();
    }
    public static String getKanaTitle(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(PROFILE_KANA_TITLE, "");
    }
    public static void setKanaTitle(Context context, String title) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PROFILE_KANA_TITLE, title).commit();
    }
    public static String getBirthdayTitle(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        return sp.getString(PROFILE_BIRTHDAY_TITLE, "");
    }
    public static void setBirthdayTitle(Context context, String title) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PROFILE_BIRTHDAY_TITLE, title).commit();
    }

    /**
     * Returns "" when no name has been stored.
     */
    public static String getName(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.getString(PREFERENCES_KEY_NAME, "");
    }


    public static String getKana(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.getString(PREFERENCES_KEY_KANA, "");
    }

    /**
     * The phone number is stored as text, so formatting such as dashes or a leading zero is kept
     * as given.
     */
    public static void setTel(Context context, String tel) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PREFERENCES_KEY_TEL, tel).commit();
    }

    public static String getTel(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        return sp.getString(PREFERENCES_KEY_TEL, "");
    }

    /**
     * The mail address is stored without any format check.
     */
    public static void setMail(Context context, String mail) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PREFERENCES_KEY_MAIL, mail).commit();
    }

    public static String getMail(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);

        String str = sp.getString(PREFERENCES_KEY_MAIL, "");

        return str;
    }

    /**
     * The deep link URL is stored as given; null removes the key.
     */
    public static void setDeepLinkURL(Context context, String deeplink) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        edit.putString(PREFERENCES_KEY_DEEPLINK_URL, deeplink).commit();
    }

    /**
     * Returns "" when no deep link URL is stored.
     */
    public static String getDeepLinkURL(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Activity.MODE_PRIVATE);
        String deeplink = sp.getString(SharedData.PREFERENCES_KEY_DEEPLINK_URL, "");
        return deeplink;
    }

}
