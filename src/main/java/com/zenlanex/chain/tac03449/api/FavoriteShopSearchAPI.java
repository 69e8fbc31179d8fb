/*
 * Requests the shop search with the favorite flag set and passes the favorite shops to the shop
 * list screen. onCreateLoader adds "favorite"="1". loadFinish maps each item to a ShopModel, keeps
 * only those whose check field is "1", and then calls setHallList.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.api.loader.PostLoader;
import com.zenlanex.chain.tac03449.fragment.ShopList;
import com.zenlanex.chain.tac03449.model.ShopModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteShopSearchAPI extends AbstractAPI {

	private ShopList hallListFragment = null;

	public FavoriteShopSearchAPI(ShopList hallListFragment) {
		// The cast means the ShopList passed in must also be an AbstractFragment, or construction
		// fails with a ClassCastException.
		super((AbstractFragment) hallListFragment);
		this.hallListFragment = hallListFragment;
	}

	public void load () {
		hallListFragment.getActivity().getSupportLoaderManager().restartLoader(getHallSearchID(), null, this);
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		Context context = hallListFragment.getActivity().getApplicationContext();
		params.add(new BasicNameValuePair("favorite", "1"));

		return new PostLoader (context, getHallSearchURL(), params);
	}

	@Override
	void loadFinish (JSONObject data) throws JSONException {
		List<ShopModel> list = new ArrayList<ShopModel>();
		JSONObject json = data;
		// A response with no "items" key gives an empty list rather than an error, but an item
		// missing any of the keys read below makes getString throw JSONException and ends the
		// parse.
		if (json.has("items")) {
			JSONArray jsonArray = json.getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				ShopModel shop = new ShopModel();

				shop.setId(obj.getString("id"));
				shop.setName(obj.getString("name"));
				shop.setCheck(obj.getString("check"));
				// address1 and address2 are joined with no separator, so "1-2" and "Main St" give
				// "1-2Main St".
				shop.setAddress(obj.getString("address1") + obj.getString("address2"));
				shop.setState(obj.getString("state"));
				shop.setLocationDistance(obj.getString("location_distance"));
				shop.setLng(obj.getString("lng"));
				shop.setLat(obj.getString("lat"));
				shop.setUrl(obj.getString("url"));
				shop.setUrl2(obj.getString("url2"));
				shop.setAppIcon(obj.getString("app_icon"));

				if(shop.getCheck().equals("1")){
					list.add(shop);
				}

			}
		}
		hallListFragment.setHallList (list);
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {}

}
