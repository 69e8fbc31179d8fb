/*
 * Holds one alarm's settings as plain ints and decides whether the alarm should fire today. Every
 * field starts at -1, and any day field other than -1 marks that weekday as selected. isCall first
 * asks isAll whether no weekday is selected, which it treats as every day. Otherwise it checks
 * only the field for today's weekday from the device calendar.
 */
package com.zenlanex.chain.tac03449.data;

import com.zenlanex.chain.tac03449.model.AbstractModel;

import java.util.Calendar;

public class AlarmData implements AbstractModel {
    public static final String ALARM_ID = "ALARM_ID";

    public static final int MON_INDEX = 0;// 月曜日
    public static final int TUE_INDEX = 1;// 火曜日
    public static final int WED_INDEX = 2;// 水曜日
    public static final int THU_INDEX = 3;// 木曜日
    public static final int FRI_INDEX = 4;// 金曜日
    public static final int SAT_INDEX = 5;// 土曜日
    public static final int SUN_INDEX = 6;// 日曜日

    /**
     * These fields also start at -1, and this class itself reads none of them.
     */
    private int _id = -1;// ID
    private int use = -1;// 有効無効
    private int hour = -1;// 時
    private int minute = -1;// 分
    private int voice = -1;// 音声

    /**
     * These fields are only compared against -1 here, so any other value, 0 included, selects the
     * day.
     */
    private int sun = -1;// 日曜日
    private int mon = -1;// 月曜日
    private int  tue = -1;// 火曜日
    private int wed = -1;// 水曜日
    private int thu = -1;// 木曜日
    private int fri = -1;// 金曜日
    private int sat = -1;// 土曜日

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public int getUse() {
        return use;
    }

    public void setUse(int use) {
        this.use = use;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public int getSun() {
        return sun;
    }

    public void setSun(int sun) {
        this.sun = sun;
    }

    public int getMon() {
        return mon;
    }

    public void setMon(int mon) {
        this.mon = mon;
    }

    public int getTue() {
        return tue;
    }

    public void setTue(int tue) {
        this.tue = tue;
    }

    public int getWed() {
        return wed;
    }

    public void setWed(int wed) {
        this.wed = wed;
    }

    public int getThu() {
        return thu;
    }

    public void setThu(int thu) {
        this.thu = thu;
    }

    public int getFri() {
        return fri;
    }

    public void setFri(int fri) {
        this.fri = fri;
    }

    public int getSat() {
        return sat;
    }

    public void setSat(int sat) {
        this.sat = sat;
    }

    /**
     * E.g. with only mon set to 1, isAll is false. On a Monday the MONDAY case returns true; on a
     * Tuesday tue is -1, so the switch breaks and false is returned.
     */
    public boolean isCall() {
        if (isAll()) {
            return true;
        }
        Calendar today = Calendar.getInstance();
        // Read in the default time zone at call time, so the answer can change across midnight.
        int today_i = today.get(Calendar.DAY_OF_WEEK);
        switch (today_i) {
            case Calendar.MONDAY:
                if (mon != -1) {
                    return true;
                }
                break;
            case Calendar.TUESDAY:
                if (tue != -1) {
                    return true;
                }
                break;
            case Calendar.WEDNESDAY:
                if (wed != -1) {
                    return true;
                }
                break;
            case Calendar.THURSDAY:
                if (thu != -1) {
                    return true;
                }
                break;
            case Calendar.FRIDAY:
                if (fri != -1) {
                    return true;
                }
                break;
            case Calendar.SATURDAY:
                if (sat != -1) {
                    return true;
                }
                break;
            case Calendar.SUNDAY:
                if (sun != -1) {
                    return true;
                }
                break;
            // DAY_OF_WEEK only yields the seven cases above, so this branch just falls through to
            // false.
            default:
                break;
        }
        return false;
    }

    /**
     * True only when all seven day fields are -1, which is also the state of a new object; one
     * selected day makes it false.
     */
    public boolean isAll() {
        if (mon != -1) {
            return false;
        }
        if (tue != -1) {
            return false;
        }
        if (wed != -1) {
            return false;
        }
        if (thu != -1) {
            return false;
        }
        if (fri != -1) {
            return false;
        }
        if (sat != -1) {
            return false;
        }
        if (sun != -1) {
            return false;
        }
        return true;
    }
}
