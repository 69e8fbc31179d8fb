/*
 * Stores top-menu page titles and a force-update flag as strings in the preferences file named by
 * PREFERENCES_KEY, one topmenu_ key per value. Every read and write reopens that file through the
 * Context given to the constructor, so a value written by one instance is visible to any other
 * code that uses the same file name. Only some titles have a getter in this class. Getters return
 * "" when a title is unset, while the force-update flag returns null.
 */
package com.zenlanex.chain.tac03449;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * トップメニュー情報<br><br>
 * TopmenuAPIが保存したメニュー名を、他の画面が読み出します。
 */
public class TopmenuData {
	/** プリファレンス名 */
	public static final String PREFERENCES_KEY = "SharedData";
	/** ショップタイトル */
	private static final String SHOP_TITLE = "topmenu_shop";
	/** クーポンタイトル */
	private static final String COUPON_TITLE = "topmenu_coupon";
	/** イベントタイトル */
	private static final String EVENT_TITLE = "topmenu_event";
	/** メインタイトル */
	private static final String MAIN_TITLE = "topmenu_main";
	/** フォトタイトル */
	private static final String PHOTO_TITLE = "topmenu_photo";
	/** 動画タイトル */
	private static final String MOVIE_TITLE = "topmenu_movie";
	/** スタンプタイトル */
	private static final String STAMP_TITLE = "topmenu_stamp";
	/** プッシュタイトル */
	private static final String PUSH_TITLE = "topmenu_push";
	/** インフォメーションタイトル */
	private static final String INFO_TITLE = "topmenu_info";
	/** ショッピングタイトル */
	private static final String SHOPPING_TITLE = "topmenu_shopping";
	/** リンク1タイトル */
	private static final String LINK1_TITLE = "topmenu_link1";
	/** リンク2タイトル */
	private static final String LINK2_TITLE = "topmenu_link2";
	/** 強制アップデートフラグ */
	private static final String FORCE_UPDATE = "topmenu_force_update";
	/** コンテキスト */
	private Context context = null;

	/**
	 * The context is kept for the life of the instance and used on every get and set.
	 */
	public TopmenuData(Context context) {
		this.context = context;
	}

	/**
	 * シェアードデータ取得
	 */
	private String get(String key, String defValue) {
		// Android caches the preferences object per file name, so reopening it on each call
		// returns the same in-memory values.
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	/**
	 * シェアードデータ設定
	 */
	private void set(String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(key, value);
		// commit writes to disk before it returns, and the new value is already in memory for
		// later get calls.
		e.commit();
	}

	/**
	 * ショップタイトル取得 (未設定は空文字)
	 */
	public String getShopTitle() {
		return get(SHOP_TITLE, "");
	}

	/**
	 * ショップタイトル設定
	 */
	public void setShopTitle(String value) {
		set(SHOP_TITLE, value);
	}

	/**
	 * クーポンタイトル設定
	 */
	public void setCouponTitle(String value) {
		set(COUPON_TITLE, value);
	}

	/**
	 * イベントタイトル取得 (未設定は空文字)
	 */
	public String getEventTitle() {
		return get(EVENT_TITLE, "");
	}

	/**
	 * イベントタイトル設定
	 */
	public void setEventTitle(String value) {
		set(EVENT_TITLE, value);
	}

	/**
	 * メインタイトル取得 (未設定は空文字)
	 */
	public String getMainTitle() {
		return get(MAIN_TITLE, "");
	}

	/**
	 * メインタイトル設定
	 */
	public void setMainTitle(String value) {
		set(MAIN_TITLE, value);
	}

	/**
	 * フォトタイトル取得 (未設定は空文字)
	 */
	public String getPhotoTitle() {
		return get(PHOTO_TITLE, "");
	}

	/**
	 * フォトタイトル設定
	 */
	public void setPhotoTitle(String value) {
		set(PHOTO_TITLE, value);
	}

	/**
	 * 動画タイトル取得 (未設定は空文字)
	 */
	public String getMovieTitle() {
		return get(MOVIE_TITLE, "");
	}

	/**
	 * 動画タイトル設定
	 */
	public void setMovieTitle(String value) {
		set(MOVIE_TITLE, value);
	}

	/**
	 * スタンプタイトル設定
	 */
	public void setStampTitle(String value) {
		set(STAMP_TITLE, value);
	}

	/**
	 * プッシュタイトル設定
	 */
	public void setPushTitle(String value) {
		set(PUSH_TITLE, value);
	}

	/**
	 * インフォメーションタイトル取得 (未設定は空文字)
	 */
	public String getInfoTitle() {
		return get(INFO_TITLE, "");
	}

	/**
	 * インフォメーションタイトル設定
	 */
	public void setInfoTitle(String value) {
		set(INFO_TITLE, value);
	}

	/**
	 * ショッピングタイトル設定
	 */
	public void setShoppingTitle(String value) {
		set(SHOPPING_TITLE, value);
	}

	/**
	 * リンク1タイトル設定
	 */
	public void setLink1Title(String value) {
		set(LINK1_TITLE, value);
	}

	/**
	 * リンク2タイトル設定
	 */
	public void setLink2Title(String value) {
		set(LINK2_TITLE, value);
	}

	/**
	 * 強制アップデートフラグ取得 ("1"で強制アップデート確認、未設定はnull)
	 */
	public String getForceUpdate() {
		// The null default lets callers tell a flag that was never set apart from an empty string.
		return get(FORCE_UPDATE, null);
	}

	/**
	 * 強制アップデートフラグ設定
	 */
	public void setForceUpdate(String value) {
		set(FORCE_UPDATE, value);
	}
}
