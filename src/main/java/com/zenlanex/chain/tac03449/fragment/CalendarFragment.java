/*
 * Shows a month calendar and, for a chosen day, one list block per shop. When the activity is
 * ready, CalendarListAPI is asked for the shared calendar's year-month, and setData draws that
 * month in CalendarView. CalendarView gets this fragment so it can call selectCell when a day is
 * tapped. selectCell asks CalendarAPI for that date, and setDayData sorts and groups the returned
 * entries by shop id and rebuilds the list area. reset moves the shared calendar to another month
 * and loads it again; the Calendar is static, so every instance reads and writes the same date.
 */
package com.zenlanex.chain.tac03449.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenlanex.chain.tac03449.AbstractFragment;
import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.WebViewActivity;
import com.zenlanex.chain.tac03449.actionbarcompat.ActionBarActivity;
import com.zenlanex.chain.tac03449.adapter.CommonAdapter;
import com.zenlanex.chain.tac03449.api.CalendarAPI;
import com.zenlanex.chain.tac03449.api.CalendarListAPI;
import com.zenlanex.chain.tac03449.calendar.CalendarView;
import com.zenlanex.chain.tac03449.data.BalanceData;
import com.zenlanex.chain.tac03449.model.CalendarModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CalendarFragment extends AbstractFragment {
	/**
	 * Shared by every instance. onCreate replaces it with the current date, and reset replaces it
	 * with the caller's Calendar.
	 */
	private static Calendar cal;
	private ScrollView parent = null;
	private CalendarView calendarView = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each new fragment starts again from the current date and time.
		cal = Calendar.getInstance();
		((ActionBarActivity) getActivity()).getActionBarHelper()
				.setDisplayCustomView(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CalendarListAPI api = new CalendarListAPI(this);
		// Calendar.MONTH counts from 0, hence the +1; month index 2 gives a suffix of "-3", with
		// no zero padding.
		api.load(cal.get(Calendar.YEAR) + "-"
				+ (cal.get(Calendar.MONTH) + 1));

		// parent must already be set by createView, or this lookup fails.
		calendarView = (CalendarView) parent.findViewById(R.id.calendar_view);
		calendarView.setCalFragment(this);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		parent = (ScrollView) inflater.inflate(R.layout.calendar, container,
						false);

		return parent;
	}

	/**
	 * month is 0-based. Only the shared calendar's day changes here, not its year or month. When
	 * isCalendarData is false, the list is cleared and no request is made.
	 */
	public void selectCell(int year, int month, int day, boolean isCalendarData,
			boolean isBalanceData) {
		// Only the day changes; the year and month stay as onCreate or reset left them, while the
		// request below uses the year and month passed in.
		cal.set(Calendar.DAY_OF_MONTH, day);
		if (!isCalendarData) {
			LinearLayout list_layout = (LinearLayout) parent
					.findViewById(R.id.calendar_list_layout);
			list_layout.removeAllViews();
			return;
		}

		// The progress shown here is ended in setDayData.
		startProgress();

		CalendarAPI api = new CalendarAPI(this);
		// Builds an unpadded date string; month 0 and day 5 give the suffix "-1-5".
		api.load(year + "-" + (month + 1) + "-" + day);
	}

	private void setListView(LinearLayout allLayout, List<CalendarModel> calList) {
		// The header uses the group's first entry, which always exists because getCalendarModel
		// starts each group with an element.
		final CalendarModel calendarModel = calList.get(0);

		TextView txt_shop = new TextView(getActivity()
				.getApplicationContext());
		txt_shop.setText(calendarModel.getShopName());
		txt_shop.setBackgroundColor(getResources().getColor(R.color.bar_color));

		txt_shop.setGravity(Gravity.CENTER_VERTICAL);
		txt_shop.setPadding(30, 20, 30, 20);
		txt_shop.setTextSize(18);
		txt_shop.setTextColor(Color.BLACK);
		allLayout.addView(txt_shop);

		// The adapter and the click handler share calList, so a tapped row's position indexes the
		// same entry.
		final CommonAdapter calAdapter = new CommonAdapter(
				getActivity());
		calAdapter.setData(calList);
		ColorDrawable cd_line = new ColorDrawable(getResources().getColor(
				R.color.list_divider));
		ListView list = new ListView(
				getActivity().getApplicationContext());
		list.setAdapter(calAdapter);
		list.setDivider(cd_line);
		list.setDividerHeight(1);
		// リストにリスナ登録
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CalendarModel cm = calList.get(position);

				Bundle bundle = new Bundle();
				bundle.putString("url", cm.getLink());
				WebFragment fragment = new WebFragment();
				fragment.setArguments(bundle);
				// Opens the entry's link in a WebFragment pushed onto the back stack.
				addFragmentToStack(fragment);
			}
		});
		allLayout.addView(list);
		setHeight(list);

		// メインの店舗以外はboxオフィス情報ボタンを表示させる
		if (!calendarModel.getShopId().equals(
						getActivity().getApplicationContext().getString(R.string.shop_main_id))) {
			// 受付ボタン作成
			Button receptionBtn = new Button(getActivity()
					.getApplicationContext());
			receptionBtn.setBackgroundResource(R.drawable.common_button_item);
			receptionBtn.setText(R.string.show_hall_information);
			receptionBtn.setTextColor(Color.WHITE);
			// 受付ボタンをレイアウトで囲う
			LinearLayout boxInformationLayout = new LinearLayout(
					getActivity().getApplicationContext());
			boxInformationLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			boxInformationLayout.addView(receptionBtn);

			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: 10 above and 10 below the button row.
			llp.setMargins(0, 10, 0, 10);
			allLayout.addView(boxInformationLayout, llp);

			// 受付ボタンイベント
			receptionBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(),
							WebViewActivity.class);
					intent.putExtra("shop_id", calendarModel.getShopId());
					intent.putExtra("model_type", "chain");
					// SINGLE_TOP reuses WebViewActivity if it is already at the top instead of
					// stacking a second copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * Sorts calList in place by numeric shop id, then cuts it into runs of equal id. Ids 3, 1, 3
	 * sort to 1, 3, 3 and give the groups [1] and [3, 3].
	 */
	private List<List<CalendarModel>> getCalendarModel(List<CalendarModel> calList) {
	    Collections.sort(calList, new CalendarComparator());

	    List<List<CalendarModel>> allList = new ArrayList<List<CalendarModel>>();

		String sid = "";
		List<CalendarModel> tmp = null;
		for(CalendarModel model: calList) {
			if (!model.getShopId().equals(sid))
			{
				if (tmp != null) {
					// A change of id closes the previous run; the last run is added after the
					// loop.
					allList.add(tmp);
				}

				tmp = new ArrayList<CalendarModel>();
			}

			tmp.add(model);

			sid = model.getShopId();

		}

		if (tmp != null)
		{
			allList.add(tmp);
		}

		// Returns null rather than an empty list; setShopList reads null as "nothing to show".
		if (allList.isEmpty()) {
			return null;
		}
		else {
		    return allList;
		}
	}

	private void setShopList(List<List<CalendarModel>> allList) {
		LinearLayout list_layout = (LinearLayout) parent
				.findViewById(R.id.calendar_list_layout);
		// Cleared before the null check, so a day with no entries still removes the previous day's
		// lists.
		list_layout.removeAllViews();

		if (allList == null) {
			return;
		}

		for (List<CalendarModel> calList : allList)
		{
			setListView(list_layout, calList);
		}
	}

	/**
	 * Entry point for a day's entries: groups them, rebuilds the list area and ends the progress
	 * started in selectCell.
	 */
	public void setDayData(List<CalendarModel> dayList) {
		List<List<CalendarModel>> list = getCalendarModel(dayList);
		setShopList(list);
		finishProgress();
	}

	public void setData(List<String> data) {
		// The default day is the shared calendar's day; the strings are passed on with an empty
		// balance list.
		calendarView.setDefaultDay(cal.get(Calendar.DAY_OF_MONTH));
		calendarView.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), data,
				new ArrayList<BalanceData>());

		finishProgress();
	}

	/**
	 * カレンダーの状態をリセットする。
	 */
	public void reset(Calendar cal) {
		// 現在の月最優先に表示
		Calendar now = Calendar.getInstance();
		// If the target month is the current month, today is selected; any other month starts on
		// day 1.
		if ((now.get(Calendar.YEAR) == cal.get(Calendar.YEAR))
				&& (now.get(Calendar.MONTH) == cal.get(Calendar.MONTH))) {
			cal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
		} else {
			cal.set(Calendar.DAY_OF_MONTH, 1);
		}

		// This stores the caller's own Calendar object, so later changes from selectCell alter
		// that same object.
		CalendarFragment.cal = cal;
		startProgress();
		CalendarListAPI api = new CalendarListAPI(CalendarFragment.this);
		api.load(cal.get(Calendar.YEAR) + "-"
				+ (cal.get(Calendar.MONTH) + 1));

		return;
	}

	/**
	 * Orders entries by their shop id read as an int; Integer.parseInt throws
	 * NumberFormatException for an id that is not a number.
	 */
	private class CalendarComparator implements Comparator<CalendarModel> {

		@Override
		public int compare(CalendarModel arg1, CalendarModel arg2) {
			int one = Integer.parseInt(arg1.getShopId());
			int two = Integer.parseInt(arg2.getShopId());

			if (one > two) {
				return 1;
			}
			else if (one == two)
			{
				return 0;
			}
			else {
				return -1;
			}
		}
	}
}
