/*
 * Fetches shop-wide settings for the app's main shop through a PostLoader and writes two of them
 * into ShopData. load restarts the loader under getShopMenuID, and onCreateLoader adds the main
 * shop id as sid. loadFinish reads the segment flag and the tracking id.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.zenlanex.chain.tac03449.MenuActivity;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.ShopData;
import com.zenlanex.chain.tac03449.api.loader.PostLoader;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopAPI extends AbstractAPI {

    private MenuActivity menuActivity = null;

    public ShopAPI(MenuActivity menuActivity) {
        super(menuActivity);
        this.menuActivity = menuActivity;
    }

    public void load() {
        menuActivity.getSupportLoaderManager().restartLoader(getShopMenuID(), null, this);
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        Context context = menuActivity.getApplicationContext();

        // sid is fixed to the shop_main_id resource, not taken from any argument.
        params.add(new BasicNameValuePair("sid", context.getString(R.string.shop_main_id)));

        return new PostLoader(context, getShopMenuURL(), params);
    }

    @Override
    void loadFinish(JSONObject jsonObj) throws JSONException {
        ShopData shopData = new ShopData(menuActivity);

        // The option is set only when segment_flg is exactly "1"; any other value or a missing key
        // leaves setOption uncalled.
        if (jsonObj.has("segment_flg") && jsonObj.getString("segment_flg") .equals("1")){
            shopData.setOption(true);
        }
        // tracking_id is optional; when it is absent, nothing is stored.
        if (jsonObj.has("tracking_id")){
            shopData.setTrackingId(jsonObj.getString("tracking_id"));
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }
}
