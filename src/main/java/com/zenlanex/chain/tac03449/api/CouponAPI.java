/*
 * Loads the shop search results and splits them for the coupon screen. onCreateLoader caches the
 * application context in a field, and loadFinish relies on it to read the main shop id, so the
 * loader must be created before results arrive. Each shop whose id equals that id goes into both
 * couponList and mainList; other shops with check "1" go into list; the rest are dropped. Every
 * parsed id, including unchecked ones, enters a sorted set that sets the order of shopList.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.api.loader.PostLoader;
import com.zenlanex.chain.tac03449.fragment.CouponFragment;
import com.zenlanex.chain.tac03449.model.ShopModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponAPI extends AbstractAPI {
	
	private CouponFragment couponFragment = null;
	/**
	 * Set in onCreateLoader and read in loadFinish; null until a loader has been created.
	 */
	private Context context = null;

	public CouponAPI(CouponFragment couponFragment) {
		super(couponFragment);
		this.couponFragment = couponFragment;
	}
	
	public void load () {
		couponFragment.getActivity().getSupportLoaderManager().restartLoader(getHallSearchID(), null, this);
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		context = couponFragment.getActivity().getApplicationContext();
		return new PostLoader (context, getHallSearchURL(), params);
	}

	@Override
	void loadFinish (JSONObject data) throws JSONException {
		List<ShopModel> list = new ArrayList<ShopModel>();
		List<ShopModel> couponList = new ArrayList<ShopModel>();
		List<ShopModel> mainList = new ArrayList<ShopModel>();
		// TreeSet sorts the ids as strings and drops duplicates, so "10" comes before "2".
		Set<String> idSet = new TreeSet<String>();
		JSONObject json = data;

		if (json.has("items")) {
			JSONArray jsonArray = json.getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				ShopModel model = new ShopModel();
				
				model.setId(obj.getString("id"));
				model.setName(obj.getString("name"));
				model.setCheck(obj.getString("check"));
				model.setAddress(obj.getString("address1") + obj.getString("address2"));
				model.setState(obj.getString("state"));
				model.setLocationDistance(obj.getString("location_distance"));
				model.setLng(obj.getString("lng"));
				model.setLat(obj.getString("lat"));
				model.setUrl(obj.getString("url"));
				model.setUrl2(obj.getString("url2"));
				model.setBusiness_hours(obj.getString("business_hours"));
				model.setHoliday(obj.getString("holiday"));

				if(model.getId().equals(context.getString(R.string.shop_main_id))){
					couponList.add(model);
					mainList.add(model);
				}else if(model.getCheck().equals("1")){
					list.add(model);
				}
				idSet.add(model.getId());
			}
		}

		List<ShopModel> shopList = new ArrayList<ShopModel>();

		// order the checked shops by their sorted ids
		for (String id:idSet){
			// For each id only the first matching checked shop is copied, so with two checked
			// shops sharing id "5", list holds both but shopList holds one; the main shop never
			// reaches shopList because it is not in list.
			for(ShopModel shop:list){
				if(shop.getId().equals(id)){
					shopList.add(shop);
					break;
				}
			}
		}
		
		couponFragment.setList(shopList, list, mainList, couponList);
	}
	
	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {}
	
}
