/*
 * Fetches regions with their counts through a PostLoader, optionally narrowed to one shop
 * category, and hands RegionList a list of RegionModel built from the "items" array. load starts
 * the loader, and onCreateLoader adds the category to the inherited params. loadFinish then maps
 * each item's state, state name and count.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.api.loader.PostLoader;
import com.zenlanex.chain.tac03449.fragment.RegionList;
import com.zenlanex.chain.tac03449.model.RegionModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionAPI extends AbstractAPI {

    private RegionList regionFragment = null;
    /**
     * Null means no category filter; only the two-argument constructor sets it.
     */
    private String category= null;
    private String PARAM_SHOP_CATEGORY = "shop_category";

    public RegionAPI(RegionList regionFragment) {
        super((AbstractFragment) regionFragment);
        this.regionFragment = regionFragment;
    }

    public RegionAPI(RegionList regionFragment, String category) {
        super((AbstractFragment) regionFragment);
        this.regionFragment = regionFragment;
        this.category = category;
    }

    public void load() {
        // initLoader reuses a loader already registered under this id instead of creating one, so
        // onCreateLoader, and with it the category parameter, is applied only when no such loader
        // exists yet.
        regionFragment.getActivity().getSupportLoaderManager().initLoader(getRegionID(), null, this);
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        Context context = regionFragment.getActivity().getApplicationContext();
        if (category != null){
            params.add(new BasicNameValuePair(PARAM_SHOP_CATEGORY, category));
        }
        return new PostLoader(context, getRegionURL(), params);
    }

    @Override
    void loadFinish(JSONObject jsonObj) throws JSONException {

        List<RegionModel> list  = new ArrayList<RegionModel>();
        // Unlike the push list, "items" is required here; without it getJSONArray throws and
        // setRegionList is not called.
        JSONArray regions = jsonObj.getJSONArray("items");
        for (int i = 0; i < regions.length(); i++) {
            JSONObject region = regions.getJSONObject(i);
            RegionModel model = new RegionModel();
            model.setState(region.getString("state"));
            model.setStateName(region.getString("state_name"));
            // count is kept as the string the service sent.
            model.setCount(region.getString("count"));
            list.add(model);
        }
        regionFragment.setRegionList(list);
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }
}
