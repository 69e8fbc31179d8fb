/*
 * Immutable int key paired with a display string; only the key has a getter, and the string is
 * reached through toString.
 */
package com.zenlanex.chain.tac03449;

/**
 * スピナー用のキーと表示値の組<br><br>
 * toString returns the value, so a plain spinner row shows it.
 */
public class KeyValuePair {
    private int key;
    private String value;

    public KeyValuePair(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    @Override
    public String toString() {
        return value;
    }
}
