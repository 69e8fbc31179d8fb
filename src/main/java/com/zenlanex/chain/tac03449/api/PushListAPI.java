/*
 * Loads the push notification list through a PostLoader and turns the returned "items" array into
 * InformationModel objects for PushListFragment. load restarts the loader under getInformationID,
 * and onCreateLoader then builds the request. The inherited response path hands the JSON to
 * loadFinish, which ends by passing the list to the fragment.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.zenlanex.chain.tac03449.api.loader.PostLoader;
import com.zenlanex.chain.tac03449.fragment.PushListFragment;
import com.zenlanex.chain.tac03449.model.InformationModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushListAPI extends AbstractAPI {

    private PushListFragment newsFragment = null;

    public PushListAPI(PushListFragment newsFragment) {
        super(newsFragment);
        this.newsFragment = newsFragment;
    }

    public void load() {
        // restartLoader drops any loader already registered under this id and builds a fresh one,
        // so every call issues a new request.
        newsFragment.getActivity().getSupportLoaderManager().restartLoader(getInformationID(), null, this);
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        Context context = newsFragment.getActivity().getApplicationContext();
        // The limit is appended to the inherited params list, which is also what the loader sends.
        params.add(new BasicNameValuePair("limit_count", "10"));
        return new PostLoader(context, getInformationURL(), params);
    }

    @Override
    void loadFinish(JSONObject jsonObj) throws JSONException {

        List<InformationModel> list  = new ArrayList<InformationModel>();
        // With no "items" key, the fragment still gets setList, with an empty list.
        if (jsonObj.has("items")) {
            JSONArray newses = jsonObj.getJSONArray("items");
            for (int i = 0; i < newses.length(); i++) {
                JSONObject news = newses.getJSONObject(i);
                InformationModel model = new InformationModel();
                model.setId(news.getString("id"));
                model.setShopId(news.getString("shop_id"));
                model.setShopName(news.getString("shop_name"));
                model.setComment(news.getString("comment"));
                model.setSendDate(news.getString("send_date"));
                model.setStatus(news.getString("status"));
                model.setContentsId(news.getString("contents_id"));
                model.setContentsType(news.getString("contents_type"));
                model.setPushKey(news.getString("push_key"));
                // A type "3" item gets the fixed title and its "title" key is never read, so only
                // other types need that key. Every other key read here is required, and one
                // missing key throws JSONException out of loadFinish before setList runs.
                if (news.getString("contents_type").equals("3")){
                    model.setTitle("SNS配信");
                } else {
                    model.setTitle(news.getString("title"));
                };
                model.setLink(news.getString("link"));
                list.add(model);
            }
        }
        newsFragment.setList(list);
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {}
}
