/*
 * Wraps the app's "SharedData" preferences file for one Context and keeps a boolean option flag
 * and a string tracking ID. Each call opens the preferences again, and each write uses commit,
 * which saves synchronously, so a value can be read as soon as its setter returns.
 */
package com.zenlanex.chain.tac03449;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 共通
 */
public class ShopData {
	/** プリファレンス名 */
	public static final String PREFERENCES_KEY = "SharedData";

	public static final int APP_NEW = 0;
	// オプション利用フラグ
	private static final String IS_OPTION = "option";
	/** トラッキングID */
	private static final String TRACKING_ID = "tracking_id";
	/** コンテキスト */
	private Context context = null;

	/**
	 * The context is kept for the object's lifetime, and every accessor needs it to be non-null.
	 */
	public ShopData(Context context) {
		this.context = context;
	}

	/**
	 * シェアードデータ取得
	 */
	private String get(String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		// Returns null for a key that was never set.
		return sp.getString(key, null);
	}

	/**
	 * シェアードデータ設定
	 */
	private void set(String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString(key, value);
		// commit writes to storage before returning, unlike apply.
		e.commit();
	}

	/**
	 * オプション利用フラグ取得
	 */
	public boolean isOption() {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		// Defaults to false when the flag was never stored.
		return sp.getBoolean(IS_OPTION, false);
	}

	/**
	 * オプション利用フラグ設定
	 */
	public void setOption(boolean isOption) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(IS_OPTION, isOption);
		e.commit();
	}

	/**
	 * トラッキングID取得
	 */
	public String getTrackingId() {
		// Null until setTrackingId has stored a value; the setter stores its argument as given.
		return get(TRACKING_ID);
	}

	/**
	 * トラッキングID設定
	 */
	public void setTrackingId(String url) {
		set(TRACKING_ID, url);
	}
}
