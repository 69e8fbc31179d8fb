/*
 * Fetches the list of dates for one requested date and hands them to the calendar fragment. load
 * stores the date and restarts the loader. onCreateLoader then posts that date as the "date"
 * parameter. loadFinish reads each item's "date" string and passes the whole list to setData.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.zenlanex.chain.tac03449.api.loader.PostLoader;
import com.zenlanex.chain.tac03449.fragment.CalendarFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarListAPI extends AbstractAPI {
	
	private CalendarFragment calendarFragment = null;
	private String date = null;

	public CalendarListAPI(CalendarFragment calendarFragment) {
		super(calendarFragment);
		this.calendarFragment = calendarFragment;
	}
	public void load (String date) {
		// Stored before the restart because onCreateLoader reads this field rather than the loader
		// arguments, which are passed as null.
		this.date = date;
		calendarFragment.getActivity().getSupportLoaderManager().restartLoader(getCalendarListID(), null, this);
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
		Context context = calendarFragment.getActivity().getApplicationContext();
		params.add(new BasicNameValuePair("date",date));

		return new PostLoader (context, getCalendarListURL(), params);
	}

	@Override
	void loadFinish (JSONObject data) throws JSONException {
		// A response with no "items" key still reaches the fragment, as an empty list.
		List<String> dateList = new ArrayList<String>();
		JSONObject json = data;
		if (json.has("items")) {
			JSONArray jsonArray = json.getJSONArray("items");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				dateList.add(obj.getString("date"));
			}
		}
		calendarFragment.setData (dateList);
	}
	
	@Override
	public void onLoaderReset(Loader<JSONObject> loader) {}
	
}
