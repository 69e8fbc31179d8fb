/*
 * Fetches the top-menu titles through a loader and copies them into TopmenuData. load restarts the
 * loader under the shop-menu id. onCreateLoader builds a PostLoader that posts the inherited
 * params to the shop main URL. loadFinish stores each key that the JSON response actually
 * contains.
 */
package com.zenlanex.chain.tac03449.api;

import android.os.Bundle;

import androidx.loader.content.Loader;

import com.zenlanex.chain.tac03449.MenuActivity;
import com.zenlanex.chain.tac03449.TopmenuData;
import com.zenlanex.chain.tac03449.api.loader.PostLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class TopmenuAPI extends AbstractAPI {


	/* トップメニューAPI */
	private MenuActivity menuActivity = null;

	/**
	 * コンストラクタ
	 */
	public TopmenuAPI(MenuActivity menuActivity) {
		super(menuActivity);
		this.menuActivity = menuActivity;
	}

	public void load() {

		//RestartのLoader名はLoaderClassに入れたID番号をいれます
		menuActivity.getSupportLoaderManager().restartLoader(getShopMenuID(), null, this);
	}

	// ロード前に呼ばれる
	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		// Uses the application context instead of the activity, and sends this.params as they
		// stand when the loader is created.
		return new PostLoader(menuActivity.getApplicationContext(), getShopMainURL(), this.params);
	}

	// ロード完了
	@Override
	void loadFinish(JSONObject response) throws JSONException {
		// topmenu情報を保存
		TopmenuData data = new TopmenuData(menuActivity);

		// 各値を退避
		if (response.has("shop")) {
			data.setShopTitle(response.getString("shop"));
		}
		if (response.has("coupon")) {
			data.setCouponTitle(response.getString("coupon"));
		}
		if (response.has("event")) {
			data.setEventTitle(response.getString("event"));
		}
		if (response.has("main")) {
			data.setMainTitle(response.getString("main"));
		}
		if (response.has("photo")) {
			data.setPhotoTitle(response.getString("photo"));
		}
		if (response.has("movie")) {
			data.setMovieTitle(response.getString("movie"));
		}
		if (response.has("stamp")) {
			data.setStampTitle(response.getString("stamp"));
		}
		if (response.has("push")) {
			data.setPushTitle(response.getString("push"));
		}
		if (response.has("info")) {
			data.setInfoTitle(response.getString("info"));
		}
		if (response.has("shopping")) {
			data.setShoppingTitle(response.getString("shopping"));
		}
		if (response.has("link1")) {
			data.setLink1Title(response.getString("link1"));
		}
		if (response.has("link2")) {
			data.setLink2Title(response.getString("link2"));
		}
		// The force-update flag is stored as the raw string from the response, not parsed into a
		// boolean.
		if (response.has("force_update_flg")) {
			data.setForceUpdate(response.getString("force_update_flg"));
		}

	}

	/**
	 * Nothing from the loader is kept, so a reset has nothing to release.
	 */
	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {
	}
}
