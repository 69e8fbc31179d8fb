/*
 * Sends a favorite registration request, with an optional sid, from the main activity and shows a
 * completion toast once a response is handled.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.loader.content.Loader;

import com.zenlanex.chain.tac03449.MainActivity;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.api.loader.PostLoader;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteAPI extends AbstractAPI {

	private MainActivity mainActivity = null;
	/**
	 * Fixed at construction, so every load of this instance posts the same value.
	 */
	private String sid = null;

	public FavoriteAPI(MainActivity mainActivity, String sid) {
		super(mainActivity);
		this.mainActivity = mainActivity;
		this.sid = sid;
	}
	
	public void load () {
		mainActivity.getSupportLoaderManager().restartLoader(getFavoriteID(), null, this);
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		Context context = mainActivity.getApplicationContext();
		String url = getFavoriteURL();
		// With a null sid the request goes out with no sid parameter at all.
		if (sid != null) {
			params.add(new BasicNameValuePair("sid", sid));
		}
		return new PostLoader (context, url, params);
	}

	@Override
	void loadFinish (JSONObject data) throws JSONException {
		// The contents of data are not read; the same toast is shown whatever the response holds.
		Toast.makeText(mainActivity.getApplicationContext(), R.string.regist_finish,
				Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {}

}
