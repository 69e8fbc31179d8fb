/*
 * Holds no state; the constructor ignores the context it receives.
 */
package com.zenlanex.chain.tac03449;

import android.content.Context;

/**
 * 画像ロード用<br><br>
 * The adapters only create it; nothing is loaded through it.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}
}
