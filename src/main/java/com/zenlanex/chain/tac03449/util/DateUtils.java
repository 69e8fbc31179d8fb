package com.zenlanex.chain.tac03449.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日付変換ユーテリティ
 * 
 */
public class DateUtils {

	// 一週間前
	private Calendar lastWeek = null;
	
	// コンストラクタ
	public DateUtils() {
		// The cutoff is fixed once, when the object is built: now minus one week, keeping the
		// current time of day. An instance kept for a long time keeps its old cutoff.
		lastWeek = Calendar.getInstance();
		lastWeek.add(Calendar.WEEK_OF_MONTH, -1);
	}
	
	/** 日付が一週間前か */
	public boolean isBeforeLastWeek(String yyyy_MM_dd) {
		
		// Parsing gives midnight of that day, compared against a cutoff that keeps the time of
		// day, so a date exactly seven days back already counts as before last week.
		Calendar calendar = stringToCalendar(yyyy_MM_dd, "yyyy-MM-dd");

		if (calendar.getTimeInMillis() < lastWeek.getTimeInMillis()) {
			// 一週間以上の場合
			return true;
		}
		return false;
	}
	
	/**
	 * ある書式のStringを全く異なる書式のStringに変換.
	 * @param str 変換を行いたい文字列
	 * @param basePtn strの書式 例：yyyyMMdd
	 * @param afterPtn 変換後の書式
	 * @return 変換後のString
	 */
	public String format(String str, String basePtn, String afterPtn) {
		return dateToString(stringToDate(str, basePtn), afterPtn);
	}
	
	/**
	 * Date型からStringに.
	 * @param date 変換対象のDate型
	 * @param ptn 書式
	 * @return 変換後の文字列
	 */
	@SuppressLint("SimpleDateFormat")
	private String dateToString(Date date, String ptn) {
		// applyPattern replaces the MEDIUM pattern, but Locale.JAPAN still decides month and
		// weekday names for patterns such as MMM or EEE.
		SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.MEDIUM, java.util.Locale.JAPAN);
		sdf.applyPattern(ptn);
		return sdf.format(date);
	}
	
	/**
	 * Stringで表された日付（dateStr）を、Date型に書式付きで変換.
	 * @param dateStr Stringで表した日付
	 * @param ptn 書式
	 * @return Date
	 */
	@SuppressLint("SimpleDateFormat")
	private Date stringToDate(String dateStr, String ptn) {
		SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.MEDIUM, java.util.Locale.JAPAN);
		sdf.applyPattern(ptn);
		Date date;
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			// A string that does not match the pattern throws an unchecked exception instead of
			// returning null.
			throw new RuntimeException(e);
		}
		return date;
	}
	
	/**
	 * Stringで表された日付（dateStr）を、Calendar型に書式付きで変換.
	 * @param dateStr Stringで表した日付
	 * @param ptn 書式
	 * @return Calendar
	 */
	@SuppressLint("SimpleDateFormat")
	public Calendar stringToCalendar(String dateStr, String ptn) {
		SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.MEDIUM, java.util.Locale.JAPAN);
		sdf.applyPattern(ptn);
		Date date;
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		return c;
	}
	
	/**
	 * 日付平文を変換.
	 * @param year 年(yyyy).
	 * @param month 月(MM).
	 * @param day 日(dd).
	 * @return yyyy-MM-dd
	 */
	public String yearMonthDay(int year, int month, int day) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		// Calendar.MONTH is zero-based, so 0 means January; the calendar is lenient, so 12 rolls
		// over to January of the next year.
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		return dateToString(calendar.getTime(), "yyyy-MM-dd");
	}

}
