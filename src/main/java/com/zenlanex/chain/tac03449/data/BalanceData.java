/*
 * A read-only pair of a calendar day and that day's balance; with no setters or constructor
 * arguments here, both fields start at zero.
 */
package com.zenlanex.chain.tac03449.data;

/**
 * カレンダーの日ごとの収支
 */
public class BalanceData {
    private int day;// 日
    private int payment;// 収支

    public int getDay() {
        return day;
    }

    public int getPayment() {
        return payment;
    }
}
