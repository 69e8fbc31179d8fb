/*
 * Fetches the labels for the name, kana name and birthday fields of the main shop and returns them
 * through a ProfileNameCallback. load restarts the loader, and onCreateLoader posts the
 * shop_main_id resource as "msid". loadFinish hands either the server's labels or built-in
 * defaults to the callback.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.content.Loader;

import com.zenlanex.chain.tac03449.MenuActivity;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.api.loader.PostLoader;
import com.zenlanex.chain.tac03449.util.ProfileNameCallback;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileNameAPI extends AbstractAPI {

    private MenuActivity menuActivity = null;
    /**
     * Package-private and set once in the constructor; loadFinish calls it at most once per
     * result.
     */
    ProfileNameCallback callback;

    public ProfileNameAPI(MenuActivity menuActivity, ProfileNameCallback callback) {
        super(menuActivity);
        this.menuActivity = menuActivity;
        this.callback = callback;
    }

    public void load () {
        // restartLoader drops any loader under this id, so each load sends a fresh request.
        menuActivity.getSupportLoaderManager().restartLoader(getProfileNameID(), null, this);
    }

    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        Context context = menuActivity.getApplicationContext();
        // msid comes from a string resource, so every request names the same shop whichever screen
        // calls it.
        params.add(new BasicNameValuePair("msid", context.getString (R.string.shop_main_id)));
        return new PostLoader (context, getProfileNameAPIURL() ,params);
    }

    @Override
    void loadFinish (JSONObject data) throws JSONException {
        Log.d("names",data.toString());
        // Only "000" uses the server labels; any other code gets the fixed defaults. A missing
        // statusCode, names object or label key throws JSONException before any callback, so no
        // fallback is given then.
        if(data.getString("statusCode").equals("000")) {
            JSONObject names = data.getJSONObject("names");
            this.callback.callback(
                names.getString("name_title"),
                names.getString("kana_title"),
                names.getString("birthdayTitle")
            );
        } else {
            // fall back to the default labels
            this.callback.callback("お名前","お名前(カナ)","お誕生日");
        }
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {}
}
