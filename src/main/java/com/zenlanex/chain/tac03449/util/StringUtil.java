package com.zenlanex.chain.tac03449.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * 空文字固定
	 */
	public static final String Empty = "";

	/**
	 * Json文字固定
	 */
	public static final String JsonNull = "null";

	/**
	 * 改行が必要に場合、この変数を使用
	 */
	public static final String Br = "\n";

	/**
	 * 文字列に文字Pad処理,指定の文字数に満たない場合、その文字列を先頭につける。
	 * 
	 * @param str
	 *            対象文字
	 * @param padStr
	 *            Pad文字
	 * @param maxLen
	 *            最大文字長
	 * @return Pad処理された文字列
	 */
	public static String padLeft(String str, String padStr, int maxLen) {

		String retVal = "";

		// Concatenating onto an empty string turns a null str into the text "null", which is then
		// padded.
		retVal = retVal + str;
		// Pads by whole repetitions of padStr: padLeft("7", "0", 3) gives "007", while a
		// two-character padStr adds twice as many characters.
		int len = maxLen - retVal.length();
		if (len <= 0)
			return retVal;

		StringBuffer sb = new StringBuffer(len);
		sb.append(padStr);
		for (int i = 1; i < len; i++) {
			sb.append(padStr);
		}
		retVal = sb + retVal;
		return retVal;
	}

	/**
	 * StringをURLEncodeに変換処理
	 * 
	 * @param str
	 * @return URLEncoded
	 */
	public static String url2encode(String str) {
		try {
			// Any failure returns an empty string instead of throwing; spaces encode as '+'.
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * StringをURLDecodeに変換処理
	 * 
	 * @param str
	 * @return URLDecoded
	 */
	public static String url2decode(String str) {
		try {
			// Decoding as ISO-8859-1 keeps each escaped byte as one char; re-reading those bytes
			// as UTF-8 rebuilds multibyte characters, so %E3%81%82 becomes あ.
			String convStr = new String(URLDecoder.decode(str, "ISO-8859-1")
					.getBytes("ISO-8859-1"), "UTF-8");
			return convStr;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * DateをStringに変換処理
	 * 
	 * @param dateFormat
	 *            日付フォート
	 * @return 変換後の日付文字列
	 */
	public static String date2string(String dateFormat) {
		long timenow = 0;
		timenow = System.currentTimeMillis();
		Date dateTimeNow = new Date(timenow);
		// Uses the device's default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		return sdf.format(dateTimeNow);
	}

	public static String htmlTagRemover(String str) {
		// Non-greedy with DOTALL, so each tag ends at its first '>' even across line breaks.
		Pattern htmlTag = Pattern.compile("<.+?>", Pattern.DOTALL);
		Matcher htmlMatcher = htmlTag.matcher(str);
		String result = htmlMatcher.replaceAll("");

		try {
			// A malformed reference makes parseInt throw, and the tag-stripped text is then
			// returned unconverted.
			result = htmlconvert(result);
		} catch (Exception e) {

		}

		return result;
	}

	// "&#xXXXX;" 形式の文字参照を文字に変換
	private static String htmlconvert(String str) {
		// Each piece after "&#x" loses its first ';' and reads its first four characters as hex,
		// with the rest kept as text: "a&#x3042;b" gives "aあb".
		String[] utf16 = str.split("&#x");
		String result = "";
		for (int i = 0; i < utf16.length; i++) {
			if (utf16[i].toLowerCase().indexOf(";") != -1) {
				String tmp = utf16[i].replaceFirst(";", "");
				if (tmp.length() > 4) {
					String p1 = tmp.substring(0, 4);
					String p2 = tmp.substring(4);
					result += String.valueOf((char) Integer.parseInt(p1, 16))
							+ p2;
				} else {
					result += String.valueOf((char) Integer.parseInt(tmp, 16));
				}
			} else {
				result += utf16[i];
			}

		}
		return result;
	}

	/**
	 * 文字列のシングルクォート付加処理.
	 * 
	 * @param str
	 *            シングルクォートを付加する文字列
	 * @return シングルクォート付加後の文字列
	 */
	public static String singlequote(String str) {
		return "'" + str + "'";
	}

	/**
	 * Nullな文字列を空文字列に変換
	 * 
	 * @param str
	 * @return null以外の文字列
	 */
	public static String null2string(String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}
}
