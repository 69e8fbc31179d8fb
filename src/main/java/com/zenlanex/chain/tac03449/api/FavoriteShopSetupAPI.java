/*
 * Loads the shops of one state, optionally narrowed to a shop category, for the state shop list
 * screen. The two constructors differ only in whether category is set. onCreateLoader adds the
 * "state" and "shop_category" parameters only for values that are not null. loadFinish turns every
 * item into a ShopModel, with no filtering on check, and hands the list to setStateHallList.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.api.loader.PostLoader;
import com.zenlanex.chain.tac03449.fragment.StateShopList;
import com.zenlanex.chain.tac03449.model.ShopModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteShopSetupAPI extends AbstractAPI {

	private StateShopList favoriteHallSetupFragment = null;
	private String state = null;
	/**
	 * Stays null when the two-argument constructor is used, so no shop_category parameter is sent.
	 */
	private String category = null;

	public FavoriteShopSetupAPI(StateShopList favoriteHallSetupFragment, String state) {
		// The StateShopList must also be an AbstractFragment, or this cast throws
		// ClassCastException.
		super((AbstractFragment) favoriteHallSetupFragment);
		this.favoriteHallSetupFragment = favoriteHallSetupFragment;
		this.state = state;
	}
	public FavoriteShopSetupAPI(StateShopList favoriteHallSetupFragment, String state, String shop_category) {
		super((AbstractFragment) favoriteHallSetupFragment);
		this.favoriteHallSetupFragment = favoriteHallSetupFragment;
		this.state = state;
		this.category = shop_category;
	}

	public void load () {
		favoriteHallSetupFragment.getActivity().getSupportLoaderManager().restartLoader(getHallSearchID(), null, this);
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		Context context = favoriteHallSetupFragment.getActivity().getApplicationContext();
		String url = getHallSearchURL();
		if (state != null) {
			params.add(new BasicNameValuePair("state", this.state));
		}
		if(category != null){
			params.add(new BasicNameValuePair("shop_category", this.category));
		}
		return new PostLoader (context, url, params);
	}

	@Override
	void loadFinish (JSONObject data) throws JSONException {
		List<ShopModel> list = new ArrayList<ShopModel>();
		// Unlike the other shop loaders there is no has("items") check, so a response without
		// items throws JSONException and setStateHallList is not called.
		JSONArray jsonArray = data.getJSONArray("items");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			ShopModel shop = new ShopModel();

			shop.setId(obj.getString("id"));
			shop.setName(obj.getString("name"));
			shop.setCheck(obj.getString("check"));
			shop.setAddress(obj.getString("address1") + obj.getString("address2"));
			shop.setState(obj.getString("state"));
			shop.setLocationDistance(obj.getString("location_distance"));
			shop.setLng(obj.getString("lng"));
			shop.setLat(obj.getString("lat"));
			shop.setUrl(obj.getString("url"));
			shop.setUrl2(obj.getString("url2"));
			shop.setAppIcon(obj.getString("app_icon"));

			// Every item is added whatever its check value, so unchecked shops appear here too.
			list.add(shop);
		}
		favoriteHallSetupFragment.setStateHallList (list);
	}
	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {}
}
