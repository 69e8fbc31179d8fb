/*
 * Loads calendar entries for one date through a POST loader and passes the parsed list to the
 * calendar fragment. load stores the date and restarts the loader under the calendar ID, and
 * onCreateLoader then reads that stored date. loadFinish builds one model per item and always
 * hands the fragment a list, empty when the response has no items.
 */
package com.zenlanex.chain.tac03449.api;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.zenlanex.chain.tac03449.api.loader.PostLoader;
import com.zenlanex.chain.tac03449.fragment.CalendarFragment;
import com.zenlanex.chain.tac03449.model.CalendarModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarAPI extends AbstractAPI
{

	// カレンダーフラグメント
	private CalendarFragment calendarFragment = null;
	private String date = null;

	public CalendarAPI(final CalendarFragment calendarFragment)
	{
		super(calendarFragment);
		this.calendarFragment = calendarFragment;
	}

	public void load(final String date)
	{
		this.date = date;
		// The date is stored before the restart because onCreateLoader reads it. restartLoader
		// discards any earlier load under the same ID, so only the latest date's result arrives.
		calendarFragment.getActivity().getSupportLoaderManager()
				.restartLoader(getCalendarID(), null, this);
	}

	@Override
	public Loader<JSONObject> onCreateLoader(int id, Bundle args)
	{
		final Context context = calendarFragment.getActivity().getApplicationContext();
		// Appended to a copy of the params list built by the base constructor, so a later load
		// sends its own date alone.
		final List<NameValuePair> params = new ArrayList<NameValuePair>(this.params);
		params.add(new BasicNameValuePair("date", date));
		// A large fixed limit is sent along with the date.
		params.add(new BasicNameValuePair("limit_count", "99999"));
		return new PostLoader(context, getCalendarURL(), params);
	}

	@Override
	void loadFinish(JSONObject json) throws JSONException
	{
		final List<CalendarModel> list = new ArrayList<CalendarModel>();
		// A missing items key gives an empty list. A missing field inside an item throws
		// JSONException, which the base turns into the JSON error dialog, and setDayData is then
		// not called.
		if (json.has("items"))
		{
			JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); i++)
			{
				final JSONObject obj = items.getJSONObject(i);
				// APIからカレンダー情報を設定
				final CalendarModel model = new CalendarModel();
				model.setId(obj.getString("id"));
				model.setShopId(obj.getString("shop_id"));
				model.setShopName(obj.getString("shop_name"));
				model.setShopUrl(obj.getString("url"));
				model.setViewDate(obj.getString("view_date"));
				model.setTitle(obj.getString("title"));
				model.setComment(obj.getString("comment"));
				model.setLink(obj.getString("link"));
				model.setImagePath(obj.getString("image_path"));
				model.setThumbnailImagePath(obj.getString("thumbnail_image_path"));
				list.add(model);
			}
		}
		calendarFragment.setDayData(list);
	}

	@Override
	public void onLoaderReset(Loader<JSONObject> loader)
	{
	}
}
