/*
 * Static string helpers for null handling, URL coding, date formatting, HTML stripping, number
 * checks and trimming. Each helper works on its own, and the URL helpers return "" instead of
 * throwing. htmlTagRemover is the only caller of the private htmlconvert.
 */
package com.zenlanex.chain.tac03449.common;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    public static final String Empty = "";
    public static final String Br = "\n";
    public static final String JsonNull = "null";

    /**
     * Adds padStr (len - length) times in front, e.g. padLeft("7", "0", 3) gives "007". A null s
     * becomes "null" before padding.
     */
    public static String padLeft(String s, String padStr, int len) {
        s = s + "";
        int n = len - s.length();
        if (n <= 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer(n);
        sb.append(padStr);
        for (int i = 1; i < n; i++) {
            sb.append(padStr);
        }
        return sb + s;
    }

    public static String null2string(String s) {
        if (s == null) {
            return StringUtil.Empty;
        } else if (s.equals(StringUtil.JsonNull)) {
            return StringUtil.Empty;
        } else {
            return s;
        }
    }

    /**
     * Form-encodes as UTF-8, so a space becomes "+"; any failure, such as null input, gives "".
     */
    public static String url2encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String url2decode(String s) {
        try {
            // Percent escapes are first turned into single bytes through ISO-8859-1, and those
            // bytes are then read as UTF-8, so the three escaped bytes of one UTF-8 character come
            // back as that one character.
            return new String(URLDecoder.decode(s, "ISO-8859-1").getBytes("ISO-8859-1"), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static String date2string(String format) {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static String htmlTagRemover(String input) {
        // The match is non-greedy and uses DOTALL, so each <...> is removed separately, even when
        // a tag spans lines.
        Pattern p = Pattern.compile("<.+?>", Pattern.DOTALL);
        Matcher m = p.matcher(input);
        String removeTag = m.replaceAll("");
        try {
            removeTag = htmlconvert(removeTag);
        } catch (Exception e) {
            // A malformed reference makes htmlconvert throw, and the tag-stripped text is then
            // returned with no references decoded.
            ;
        }
        return removeTag;
    }

    // &#xXXXX; 形式の文字参照を文字に変換する
    private static String htmlconvert(String src) {
        String[] arr;
        // Splitting on the prefix puts each reference at the start of a piece. For example,
        // "3042;x" becomes "3042x", whose first four hex digits give one char followed by "x".
        arr = src.split("&#x");
        String result = "";
        char ch;
        String ref;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].toLowerCase().indexOf(";") != -1) {
                ref = arr[i].replaceFirst(";", "");
                // More than four characters means trailing text follows the hex digits; otherwise
                // the whole piece is parsed as hex.
                if (ref.length() > 4) {
                    String hex = ref.substring(0, 4);
                    ch = (char) (Integer.parseInt(hex, 16));
                    result = result + ch + ref.substring(4);
                } else {
                    ch = (char) (Integer.parseInt(ref, 16));
                    result = result + ch;
                }
            } else {
                result = result + arr[i];
            }
        }
        return result;
    }

    public static String singlequote(String s) {
        //単一引用符で囲む
        return "'" + s + "'";
    }

    public Calendar stringToCalendar(String strDate, String dateformat) {
        // The medium Japanese format is only a base, because applyPattern replaces it with the
        // caller's pattern; a parse failure is rethrown as an unchecked exception.
        SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.JAPAN);
        sdf.applyPattern(dateformat);
        java.util.Date date;
        try {
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public static Boolean isNum(String str) {
        try {
            // Only values in int range count, so "3000000000" or null gives false.
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    public static String truncate(String input, int maxLength) {
        String ret = input;
        if (ret.length() > maxLength) {
            // The result is maxLength characters plus an ellipsis, e.g. ("abcdef", 3) gives
            // "abc…".
            ret = input.substring(0, maxLength) + "…";
        }
        return ret;
    }

    public static String trim(String beforeTrim) {
        // 半角＆全角空白を取り除く
        Pattern p = Pattern.compile("[ 　]*");
        Matcher m = p.matcher(beforeTrim);
        String afterTrim = m.replaceAll("");
        return afterTrim;
    }
}
