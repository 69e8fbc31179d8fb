/*
 * Reads a view's current size; both values are 0 until the view has been laid out.
 */
package com.zenlanex.chain.tac03449;

import android.graphics.Point;
import android.view.View;

/**
 * 画面サイズ確認
 */
public class DisplaySizeCheck {

	/**
	 * Width (x) and height (y) of the laid-out view, in pixels.
	 */
	public static Point getViewSize(View view) {
		return new Point(view.getWidth(), view.getHeight());
	}
}
