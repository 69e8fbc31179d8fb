/*
 * Tells the service that one push message has been read, posting through a PostLoader under
 * getPushID, and stops the detail fragment's progress once the reply arrives. The message is named
 * by its push key when one was given, and otherwise by its id.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.api.loader.PostLoader;
import com.zenlanex.chain.tac03449.fragment.PushDetail;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PushStatusUpdateAPI  extends AbstractAPI {

    private PushDetail informationDetailFragment = null;
    private String pushId = null;
    private String pushKey = null;

    public PushStatusUpdateAPI(PushDetail informationDetailFragment, String pushId, String pushKey) {
        super((AbstractFragment) informationDetailFragment);
        this.informationDetailFragment = informationDetailFragment;
        this.pushId = pushId;
        this.pushKey = pushKey;
    }

    public void load() {
        // restartLoader replaces any loader under the same id, so each call posts again.
        informationDetailFragment.getActivity().getSupportLoaderManager().restartLoader(getPushID(), null, this);
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        Context context = informationDetailFragment.getActivity().getApplicationContext();
        // pushKey wins when both are set; pid is sent only when pushKey is null.
        if (pushKey == null) {
            params.add(new BasicNameValuePair("pid", pushId));
        }else{
            params.add(new BasicNameValuePair("pk", pushKey));
        }
        params.add(new BasicNameValuePair("act", "read"));   // 既読設定をする。
        return new PostLoader(context, getPushURL(), params);

    }

    @Override
    void loadFinish(JSONObject jsonObj) throws JSONException {
        // The reply body is not inspected; any response that reaches loadFinish ends the progress
        // indicator.
        informationDetailFragment.finishProgress();
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }
}
