/*
 * Loads the news ticker for the menu screen through a loader built on the shared AbstractAPI
 * callbacks. load() restarts the loader under the ticker id, onCreateLoader() builds a PostLoader
 * for the ticker URL and params, and loadFinish() receives the parsed JSON.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.zenlanex.chain.tac03449.MenuActivity;
import com.zenlanex.chain.tac03449.api.loader.PostLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新着情報API
 *
 */
public class TickerAPI extends AbstractAPI {

    private MenuActivity menuActivity = null;

    public TickerAPI(MenuActivity menuActivity) {
        super(menuActivity);
        this.menuActivity = menuActivity;
    }

    /**
     * APIロード
     *
     */
    public void load() {
        // ローダー開始
        this.menuActivity.getSupportLoaderManager().restartLoader(
                this.getTickerID(),
                null,
                this
        );
    }

    /**
     * ローダー生成
     *
     * @param id
     * @param args
     * @return
     */
    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // Uses the application context, so the loader does not hold the activity itself.
        Context context = menuActivity.getApplicationContext();
        return new PostLoader(
                context,
                this.getTickerURL(),
                this.params
        );
    }


    /**
     * API完了処理
     *
     * @param jsonObject
     * @throws JSONException
     */
    @Override
    void loadFinish(JSONObject jsonObject) throws JSONException {
        // Joins each item's text with a trailing space. For items [{"text":"A"},{"text":"B"}] the
        // builder holds "A B ". No items key leaves it empty, and an item without text throws
        // JSONException to the caller.
        StringBuilder sb = new StringBuilder();
        if (jsonObject.has("items")) {
            JSONArray jsonArray = jsonObject.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                sb.append(item.getString("text"))
                        .append(" ");
            }
        }


    }

    /**
     * ローダーリセット
     *
     * @param loader
     */
    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {

    }
}
