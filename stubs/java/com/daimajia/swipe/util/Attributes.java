// Stand-in for daimajia AndroidSwipeLayout (not served): how many rows of a swipe adapter may stay open.
package com.daimajia.swipe.util;

public class Attributes {

    public enum Mode {
        /** Opening a row closes the others. */
        Single,
        /** Any number of rows stay open. */
        Multiple
    }
}
