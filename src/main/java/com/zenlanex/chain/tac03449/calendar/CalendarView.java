/*
 * Builds a month calendar as a vertical LinearLayout: a header with previous and next buttons, a
 * year-month title and seven weekday labels, then a fixed grid of 6 rows by 7 cells created once
 * in the constructor and reused for every month. Each call to set stores the shown year and
 * zero-based month, rewrites the title and weekday labels, and refills every cell through setDays
 * with day numbers, balance text and marks taken from the passed lists. Tapping a day of the shown
 * month restores the old focused cell with initCell, highlights the new one with selectedCell and
 * reports the day to the attached CalendarFragment. The month buttons only hand a neighbouring
 * month to the fragment's reset.
 */
package com.zenlanex.chain.tac03449.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanex.chain.tac03449.R;
import com.zenlanex.chain.tac03449.data.BalanceData;
import com.zenlanex.chain.tac03449.fragment.CalendarFragment;
import com.zenlanex.chain.tac03449.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends LinearLayout implements View.OnClickListener {
	private static final String TAG = CalendarView.class.getSimpleName();

	/** 1週間の要素数  */
	private static final int WEEKDAYS = 7;
	/** 最大の週数  */
	private static final int MAX_WEEK = 6;

	/** 初期の色 */
	private static final int DEFAULT_COLOR = Color.DKGRAY;
	/** 初期の背景色 */
	private static final int DEFAULT_BACKGROUND_COLOR = 0;
	/** 1週間のはじまり  */
	private static final int BEGINNING_DAY_OF_WEEK = Calendar.SUNDAY;

	/**
	 * Receives selectCell and reset calls. It stays null until setCalFragment runs, so that must
	 * happen before set whenever any cell can take focus.
	 */
	private CalendarFragment calFragment;

	/** タイトルに表示する */
	private TextView mTitleView;
	/** 前の月へ  */
	private ImageButton prevBtn;
	/** 次の月へ  */
	private ImageButton nextBtn;
	/** 曜日のヘッダ  */
	private LinearLayout mWeekLayout;
	/** 週ごとのレイアウトをまとめたもの  */
	private ArrayList<LinearLayout> mWeeks = new ArrayList<LinearLayout>();

	/** アクションを起こしたカレンダーのセル  */
	private LinearLayout focusCell = null;

	/** 現在表示している月情報  */
	private int currentYear;
	/**
	 * Zero-based month, as used by Calendar.MONTH. It is read together with currentYear by
	 * initCell, selectedCell, isCalendarData and onClick after set has stored it.
	 */
	private int currentMonth;

	/**
	 * -1 means no fixed day, so isFocus falls back to today or the 1st; any other value focuses
	 * that day number on the next set.
	 */
	private int defaultDay = -1;

	/**
	 * Kept by setDays so click handlers can look up a day's balance later; null until the first
	 * set.
	 */
	private List<BalanceData> balanceList = null;

	/**
	 * Date strings compared by exact equality in isCalendarData; kept for the same later lookups
	 * as balanceList.
	 */
	private List<String> calList = null;


	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleView = createTitleView(context);
		LinearLayout weekViews = createWeekViews(context);
		LinearLayout headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setBackgroundResource(R.drawable.calendar_header);
		float height = context.getResources().getDimension(R.dimen.calendar_title_height);
		// The title row takes its height from a dimension resource, while the weekday row below it
		// wraps its content.
		headerView.addView(titleView, new LayoutParams(LayoutParams.FILL_PARENT, (int) height));
		headerView.addView(weekViews);
		addView(headerView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));


		// Grid rows are added after the header, so they appear below it in this vertical layout.
		createDayViews(context);
	}


	/**
	 * 月表示するビューをつくる
	 * @param context
	 * @return
	 */
	private LinearLayout createTitleView(Context context) {
		int tintColor = context.getResources().getColor(R.color.calendar_title);

		LinearLayout ll = new LinearLayout(context);
		ll.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout prevLayout = new LinearLayout(context);
		prevLayout.setGravity(Gravity.LEFT);
		LinearLayout centerLayout = new LinearLayout(context);
		centerLayout.setGravity(Gravity.CENTER);
		LinearLayout nextLayout = new LinearLayout(context);
		nextLayout.setGravity(Gravity.RIGHT);

		// Month Text
		mTitleView = new TextView(context);
		mTitleView.setGravity(Gravity.CENTER_HORIZONTAL);
		mTitleView.setTextSize(18.0f);
		mTitleView.setTypeface(null, Typeface.BOLD);
		mTitleView.setTextColor(tintColor);
		centerLayout.addView(mTitleView);

		// Prev ImageView
		prevBtn = new ImageButton(context);
		prevBtn.setImageResource(R.drawable.calendar_month_pre);
		prevBtn.setOnClickListener(this);
		prevBtn.setBackgroundDrawable(null);
		LinearLayout.LayoutParams prevLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		prevLayout.addView(prevBtn, prevLayoutParams);

		// Next ImageView
		nextBtn = new ImageButton(context);
		nextBtn.setImageResource(R.drawable.calendar_month_next);
		nextBtn.setOnClickListener(this);
		nextBtn.setBackgroundDrawable(null);
		LinearLayout.LayoutParams nextLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		nextLayout.addView(nextBtn, nextLayoutParams);

		// One params object with weight 1 is shared by all three sections, so each takes a third
		// of the row's width.
		LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;
		ll.addView(prevLayout, params);
		ll.addView(centerLayout, params);
		ll.addView(nextLayout, params);

		return ll;
	}

	/**
	 * 月のヘッダの曜日のラベルをつくる
	 * @param context
	 * @return
	 */
	private LinearLayout createWeekViews(Context context) {
		mWeekLayout = new LinearLayout(context);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_WEEK, BEGINNING_DAY_OF_WEEK);

		TextView tv;
		for (int i = 0; i < WEEKDAYS; i++) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			// Index 0 is Sunday and 6 is Saturday because BEGINNING_DAY_OF_WEEK is SUNDAY; the
			// label texts themselves are filled later by setWeeks.
			if (i == 0) {
				tv.setTextColor(Color.RED);
			} else if (i == 6) {
				tv.setTextColor(Color.BLUE);
			}
			// Width 0 with weight 1 gives all seven labels equal widths, lining them up with the
			// grid columns below.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, LayoutParams.WRAP_CONTENT);
			params.weight = 1.0f;
			mWeekLayout.addView(tv, params);
			calendar.add(Calendar.DATE, 1);
		}

		return mWeekLayout;
	}

	/**
	 * Viewをつくる
	 * @param context
	 */
	private void createDayViews(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		int cellBackgroundColor = context.getResources().getColor(R.color.calendar_background);

		for (int j = 0; j < MAX_WEEK; j++) {
			LinearLayout weekLayout = new LinearLayout(context);
			mWeeks.add(weekLayout);
			for (int i = 0; i < WEEKDAYS; i++) {
				// The outer cell's 1-pixel padding lets its background colour show around the
				// inner cellBackground, drawing the grid lines.
				LinearLayout ll = new LinearLayout(context);
				ll.setBackgroundColor(cellBackgroundColor);
				ll.setPadding(1, 1, 1, 1);

				LinearLayout cellBackground = new LinearLayout(context);
				cellBackground.setOrientation(LinearLayout.VERTICAL);
				cellBackground.setGravity(Gravity.CENTER);
				// The same ids repeat in every cell; calling findViewById on one cell finds only
				// that cell's own children, which the later methods rely on.
				cellBackground.setId(R.id.calendar_background);
				ll.addView(cellBackground, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

				ImageView mark = new ImageView(context);
				mark.setId(R.id.calendar_mark);
				cellBackground.addView(mark);

				TextView textView = new TextView(context);
				textView.setId(R.id.calendar_day);
				textView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, 0, 0);
				cellBackground.addView(textView, params);

				TextView balance = new TextView(context);
				balance.setId(R.id.calendar_balance);
				balance.setGravity(Gravity.CENTER);
				balance.setSingleLine(true);
				balance.setEllipsize(TextUtils.TruncateAt.END);
				balance.setTextSize(12);
				cellBackground.addView(balance);

				// Cell height is 48 dp converted to pixels, e.g. density 2.0 gives 96 px; width 0
				// with weight 1 splits the row evenly.
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, (int) (48.0f * density));
				llp.weight = 1.0f;
				weekLayout.addView(ll, llp);
			}
			addView(weekLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}


	public void setCalFragment(CalendarFragment calFragment) {
		this.calFragment = calFragment;
	}

	/**
	 * カレンダー情報をセットします。
	 * @param year
	 * @param month
	 * @param calList
	 * @param balanceList
	 */
	public void set(int year, int month, List<String> calList, List<BalanceData> balanceList) {
		// Stored before setDays runs, because isCalendarData and the focus callback read these
		// fields rather than parameters.
		currentYear = year;
		currentMonth = month;
		//現在の日付(年、月）をセットします。
		setTitle(year, month);
		//曜日のラベルをセットします
		setWeeks();
		//カレンダーをセットします
		setDays(year, month, calList, balanceList);
	}

	/**
	 * 現在の年月をセットします
	 * @param year
	 * @param month
	 */
	private void setTitle(int year, int month) {
		Calendar calendar = getTargetCalendar(year, month);
		// Formatted with the default locale; month index 0 is shown as 01 because Calendar months
		// count from 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		mTitleView.setText(sdf.format(calendar.getTime()));
	}

	/**
	 * 曜日を設定する
	 */
	private void setWeeks() {
		Calendar calendar = Calendar.getInstance();
		// Moves to the Sunday of the current week, then steps one day per label, so the texts run
		// Sunday to Saturday as short locale names.
		calendar.set(Calendar.DAY_OF_WEEK, BEGINNING_DAY_OF_WEEK);
		SimpleDateFormat sdf = new SimpleDateFormat("E");
		TextView tv;
		for (int i = 0; i < WEEKDAYS; i++) {
			tv = (TextView) mWeekLayout.getChildAt(i);
			tv.setText(sdf.format(calendar.getTime()));
			calendar.add(Calendar.DATE, 1);
		}
	}


	//==============================================
	// initialize
	//==============================================
	/**
	 * 表示月の最初の週の日曜日の日付を返します（前月の日付になる場合があります）
	 * @param year
	 * @param month
	 * @return
	 */
	private int getFirstDay(int year, int month){
		// Puts the calendar on the Sunday of the month's first week and returns its day of month.
		// When the month does not start on Sunday this is a day of the previous month, which
		// setDays uses as the first leading number.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.WEEK_OF_MONTH, 1);
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);

		return calendar.get(Calendar.DAY_OF_MONTH);
	}


	/**
	 * 指定された日のバランス情報を返します
	 * @param balanceList
	 * @param day
	 */
	private BalanceData getBalanceData(List<BalanceData> balanceList, int day){
		// Linear scan: with duplicate days the first entry wins, and null means no data for that
		// day. The list must not be null.
		for(BalanceData data : balanceList){
			if(data.getDay() == day){
				return data;
			}
		}
		return null;
	}

	/**
	 * 指定されたセルを無効にします。
	 */
	private void setDisabledCell(LinearLayout cellBackground, TextView day, int dayNum){
		// Used for leading and trailing days of neighbouring months. No click listener is set, so
		// setDays leaves these cells unselectable.
		cellBackground.setBackgroundResource(R.drawable.calendar_cell_disabled);
		day.setText(String.valueOf(dayNum));
		day.setTextColor(getResources().getColor(R.color.calendar_disable_text_color));
	}

	/**
	 * セルにクリックイベントをセットします
	 * @param cell
	 */
	private void setCellClickEvent(final LinearLayout cell){
		// initCell runs first so the old focused cell is restored before selectedCell overwrites
		// focusCell.
		cell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				initCell();
				selectedCell(view);
			}
		});
	}

	/**
	 * カレンダーのセルを初期状態に戻します。
	 */
	private void initCell(){
		if(focusCell == null){ return; }

		// The day is read back from the cell's text, and its weekday colour is recomputed from
		// currentYear and currentMonth.
		TextView tvDay = (TextView)focusCell.findViewById(R.id.calendar_day);
		Calendar cal = Calendar.getInstance();
		cal.set(currentYear, currentMonth, Integer.parseInt(tvDay.getText().toString()));
		if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
			tvDay.setTextColor(Color.RED);
		}else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
			tvDay.setTextColor(Color.BLUE);
		}else{
			tvDay.setTextColor(DEFAULT_COLOR);
		}

		LinearLayout cellBackground = (LinearLayout)focusCell.findViewById(R.id.calendar_background);
		cellBackground.setBackgroundResource(R.drawable.calendar_cell_default);

		TextView tvBalance = (TextView)focusCell.findViewById(R.id.calendar_balance);
		String balance = tvBalance.getText().toString();
		// Non-negative balances carry a "+" prefix from setBalance, which is stripped before
		// parsing; a "-" is kept, since parseInt accepts it. For example "+150" becomes 150 and
		// turns blue, while "-20" turns red.
		if(!balance.equals("")){
			if(balance.indexOf("+") >= 0){
				balance = balance.substring(1);
			}
			if(Integer.parseInt(balance) >= 0){
				tvBalance.setTextColor(Color.BLUE);
			} else {
				tvBalance.setTextColor(Color.RED);
			}
		}

		//マークを元に戻す
		ImageView markImage = (ImageView)focusCell.findViewById(R.id.calendar_mark);
		// A cell only has a drawable if setMark gave it one, so cells without calendar data stay
		// unmarked.
		if(markImage.getDrawable() != null){
			markImage.setImageResource(R.drawable.calendar_mark_default);
		}
	}

	/**
	 * カレンダーが選択時の処理を行います。
	 * @param view カレンダーのセル
	 */
	private void selectedCell(View view){
		LinearLayout cellBackground = (LinearLayout)view.findViewById(R.id.calendar_background);
		cellBackground.setBackgroundResource(R.drawable.calendar_cell_selected);
		TextView tvDay = (TextView)view.findViewById(R.id.calendar_day);
		tvDay.setTextColor(Color.WHITE);
		TextView tvBalance = (TextView)view.findViewById(R.id.calendar_balance);
		tvBalance.setTextColor(Color.WHITE);

		//マークの背景色を変える
		ImageView markImage = (ImageView)view.findViewById(R.id.calendar_mark);
		if(markImage.getDrawable() != null){
			markImage.setImageResource(R.drawable.calendar_mark_selected);
		}

		// Remembered as the outer cell so the next tap can undo this highlighting.
		focusCell = (LinearLayout)view;

		// Only cells of the shown month get click listeners, so this is always a day of
		// currentMonth.
		int day = Integer.parseInt(tvDay.getText().toString());

		boolean isBalanceData = false;
		BalanceData balanceData = getBalanceData(balanceList, day);
		if(balanceData != null){
			isBalanceData = true;
		}
		calFragment.selectCell(currentYear, currentMonth, day, isCalendarData(calList, day), isBalanceData);
	}

	/**
	 * カレンダーの日付の色を設定します（日曜日：赤、土曜日：青
	 * @param tvDay
	 * @param i
	 */
	private void setDayTextColor(TextView tvDay, int i){
		// i is the column index: 0 is Sunday (red) and 6 is Saturday (blue), because weeks begin
		// on Sunday.
		if(i == 0){
			tvDay.setTextColor(Color.RED);
		}else if(i == 6){
			tvDay.setTextColor(Color.BLUE);
		}else{
			tvDay.setTextColor(DEFAULT_COLOR);
		}
	}

	/**
	 * セルにフォーカスを当てるかどうか判定します
	 * @param isNowMonth
	 * @param day
	 * @param dayInteger
	 * @return
	 */
	private boolean isFocus(boolean isNowMonth, int day, int dayInteger){
		// A set defaultDay wins. Otherwise today is focused when the shown month is the current
		// one, and the 1st is focused for any other month. Because cnt differs for every cell, at
		// most one cell per setDays gets focus, and none if defaultDay is past the month's end.
		if(defaultDay == -1){
			if(isNowMonth){//表示月が今現在の月の場合
				if(day == dayInteger){
					return true;
				}
			}else{//表示月が変わった場合
				if(1 == dayInteger){
					return true;
				}
			}
		}else{
			if(defaultDay == dayInteger){
				return true;
			}
		}
		return false;
	}


	/**
	 * 数字やバランスの状態を設定します。
	 * @param parent
	 * @param cell
	 * @param tvDay
	 * @param dayInteger
	 * @param focus
	 */
	private void setCellState(LinearLayout parent, LinearLayout cell, TextView tvDay, int dayInteger, boolean focus){
		// parent is the outer cell stored as focusCell, and cell is its inner background. The
		// focused branch also notifies the fragment, just as a tap would.
		if(focus){
			tvDay.setText(String.valueOf(dayInteger));
			tvDay.setTextColor(Color.WHITE);
			cell.setBackgroundResource(R.drawable.calendar_cell_selected);
			focusCell = parent;

			boolean isBalanceData = false;
			BalanceData balanceData = getBalanceData(balanceList, dayInteger);
			if(balanceData != null){
				isBalanceData = true;
			}
			calFragment.selectCell(currentYear, currentMonth, dayInteger, isCalendarData(calList, dayInteger), isBalanceData);
		}else{
			tvDay.setText(String.valueOf(dayInteger));
			cell.setBackgroundResource(R.drawable.calendar_cell_default);
		}
	}

	private void setBalance(LinearLayout ll, List<BalanceData> balanceList, int dayInteger, boolean focus){
		BalanceData balData = getBalanceData(balanceList, dayInteger);
		TextView tvBalance = (TextView)ll.findViewById(R.id.calendar_balance);
		if(balData != null){
			// For example, a payment of 150 shows "+150" in blue, -20 shows "-20" in red, and 0
			// counts as non-negative and shows "+0".
			String balance = String.valueOf(balData.getPayment());
			if(balData.getPayment() >= 0){
				balance = "+" + String.valueOf(balData.getPayment());
				tvBalance.setTextColor(Color.BLUE);
			} else{
				tvBalance.setTextColor(Color.RED);
			}
			// White overrides the sign colour on the selected background; initCell restores the
			// sign colour later.
			if(focus){ //フォーカスがあっている場合色変更
				tvBalance.setTextColor(Color.WHITE);
			}
			tvBalance.setText(balance);
		}
	}

	private boolean isCalendarData(List<String> calList, int dayInteger){
		DateUtils dateUtil = new DateUtils();
		// The month is currentMonth + 1 because Calendar months count from 0. The DateUtils result
		// must match a calList entry exactly, character for character.
		String nowDate = currentYear + "-" + (currentMonth + 1) + "-" + dayInteger;
		//yyyy-MM-ddの形式に変更
		nowDate = dateUtil.format(nowDate, "yyyy-MM-dd", "yyyy-MM-dd");
		for(String cal : calList){
			if(cal.equals(nowDate)){
				return true;
			}
		}
		return false;
	}

	/**
	 * カレンダにマークをつける
	 * @param ll
	 * @param calList
	 * @param dayInteger
	 * @param focus
	 */
	private void setMark(LinearLayout ll, List<String> calList, int dayInteger, boolean focus){
		//マークをつけるかどうか判定
		if(!isCalendarData(calList, dayInteger)){
			return;
		}

		//カレンダーにマークをつける
		ImageView mark = (ImageView) ll.findViewById(R.id.calendar_mark);
		// The mark image follows the focus state, and initCell and selectedCell later swap it
		// between the same two drawables.
		if(focus){ //フォーカスがあたっている場合
			mark.setImageResource(R.drawable.calendar_mark_selected);
		}else{
			mark.setImageResource(R.drawable.calendar_mark_default);
		}
	}

	/**
	 * カレンダーに日付など設定します
	 */
	private void setDays(int year, int month, List<String> calList, List<BalanceData> balanceList) {

		this.calList = calList;
		this.balanceList = balanceList;
		// The cell selected in the month shown before is dropped; the loop may focus a new one.
		focusCell = null;

		// startSkip is the number of leading cells taken from the previous month, day is the first
		// of those numbers, and cnt counts days of the shown month from 1.
		Calendar target = getTargetCalendar(year, month);

		int startSkip = getSkipCount(target);
		int lastDayOfMonth = target.getActualMaximum(Calendar.DAY_OF_MONTH);

		int day = getFirstDay(year, month);
		int cnt = 1;
		int nextMonthDay = 1;

		//現在の月かどうか判定
		Calendar nowCalendar = Calendar.getInstance();
		int nowYear = nowCalendar.get(Calendar.YEAR);
		int nowMonth = nowCalendar.get(Calendar.MONTH);
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
		boolean nowCalendarCompare = false;
		// Compared with zero-based months on both sides, so today is only used for focus when the
		// shown year and month equal the current ones.
		if(nowYear == year && nowMonth == month){
			nowCalendarCompare = true;
		}

		for (int i = 0; i < MAX_WEEK; i++) {

			LinearLayout ll = mWeeks.get(i);
			// The week views are reused, so any leftover row colour is cleared first.
			ll.setBackgroundColor(Color.TRANSPARENT);

			for (int j = 0; j < WEEKDAYS; j++) {

				LinearLayout cellLayout = (LinearLayout) ll.getChildAt(j);
				// Listeners from the previous month are removed, so cells that now hold
				// neighbouring-month days cannot be tapped.
				cellLayout.setOnClickListener(null);
				LinearLayout cellBackground = (LinearLayout)cellLayout.findViewById(R.id.calendar_background);


				TextView tvDay = (TextView) cellLayout.findViewById(R.id.calendar_day);
				ImageView mark = (ImageView)cellLayout.findViewById(R.id.calendar_mark);
				// Marks and balance text are reset because the same views carry the previous
				// month's content.
				mark.setImageDrawable(null);
				TextView tvBalance = (TextView) cellLayout.findViewById(R.id.calendar_balance);
				tvBalance.setText("");

				tvDay.setTypeface(null, Typeface.BOLD);


				// All 6 x 7 cells are always filled. For example, a 31-day month starting on
				// Saturday uses 6 leading cells and 31 day cells, leaving 5 trailing cells
				// numbered 1..5 through nextMonthDay.
				if (i == 0 && startSkip > 0) {
					// Leading cells appear only in the first row; each one consumes one skip and
					// moves day on.
					setDisabledCell(cellBackground, tvDay, day);
					day++;
					startSkip--;
				} else {
					// Once cnt passes the month's last day, the remaining cells number the next
					// month from 1.
					if (lastDayOfMonth < cnt) {
						setDisabledCell(cellBackground, tvDay, nextMonthDay);
						nextMonthDay++;
					}else{
						//セルにクリックイベントをセット
						setCellClickEvent(cellLayout);
						//テキストのカラーをセット
						setDayTextColor(tvDay, j);

						//セルの状態（数値、背景色）をセット
						boolean focus = isFocus(nowCalendarCompare, nowDay, cnt);
						setCellState(cellLayout, cellBackground, tvDay, cnt, focus);

						//バランスセット
						setBalance(cellLayout, balanceList, cnt, focus);

						//マークをセット
						setMark(cellLayout, calList, cnt, focus);

						//表示日数カウント
						cnt++;
					}
				}
			}
		}
	}


	private int getSkipCount(Calendar calendar) {
		// With Sunday as 1, firstDay - 1 gives 0 to 6 leading cells; for example, a month starting
		// on Wednesday (4) gets 3. Adding 7 keeps the count non-negative when the week would begin
		// after the month's first weekday.
		int firstDay = calendar.get(Calendar.DAY_OF_WEEK);
		int startSkip = firstDay - BEGINNING_DAY_OF_WEEK;
		return BEGINNING_DAY_OF_WEEK > firstDay ? startSkip + WEEKDAYS
				: startSkip;
	}

	private Calendar getTargetCalendar(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the time fields, so the result is midnight of the 1st of the given month.
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, 1);
		return cal;
	}

	@Override
	public void onClick(View view) {
		Calendar cal = Calendar.getInstance();
		// Starting from the 1st means adding or subtracting a month never has to clamp a day such
		// as the 31st. Any other view leaves the calendar on the current month.
		cal.set(currentYear, currentMonth, 1);
		if (view.equals(prevBtn)) {
			cal.add(Calendar.MONTH, -1);
		} else if (view.equals(nextBtn)) {
			cal.add(Calendar.MONTH, 1);
		}

		calFragment.reset(cal);
	}


	public void setDefaultDay( int day ){
		// Takes effect on the next set; -1 restores the today-or-1st rule in isFocus.
		defaultDay  = day;
	}
}
