/*
 * Static check of whether the device runs KitKat (API 19) or later.
 */
package com.zenlanex.chain.tac03449.util;

import android.os.Build;

public class SystemUtils {

	/**
	 * KitKat以上かどうか
	 */
	public static boolean upperKitkat() {
		int sdkVersion = Build.VERSION.SDK_INT;
		return (sdkVersion >= Build.VERSION_CODES.KITKAT) ;
	}
}
