/*
 * Debug-only logging helpers and package lookups for the running app. debugLog and debugPrintln
 * print only when isDebuggable finds the debuggable flag set on the app's own ApplicationInfo.
 * getVersionName reads PackageInfo through the same package manager path.
 */
package com.zenlanex.chain.tac03449.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

public class DeployUtil {
    
    /**
     * デバッグモード起動時はLog.dを出力
     * @param context
     * @param tag
     * @param message
     */
    public static void debugLog(Context context, String tag, String message) {
        // Returns here before isDebuggable, which would otherwise call getPackageManager on a null
        // context.
        if (context == null) {
            return;
        }
        if (message == null) {
            return;
        }
        if (isDebuggable(context)) {
            Log.d(tag, message);
        }
    }

	/**
	 * デバッグモード起動時はSystem.out.printlnを出力
	 *
	 * @param context
	 * @param message
	 */
	public static void debugPrintln(Context context, String message) {

		if (isDebuggable(context)) {
			System.out.println(message);
		}
	}

	/**
	 * デバッグモードかどうかの判定 (android:debuggable="true")
	 *
	 * @param context
	 * @return
	 */
	public static boolean isDebuggable(Context context) {

		boolean debuggable = false;

		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appinfo = pm.getApplicationInfo(
					context.getPackageName(), 0);
			// A nonzero FLAG_DEBUGGABLE bit means the manifest declares android:debuggable="true".
			debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (NameNotFoundException e) {
			// 無視
		}

		// Stays false if the package lookup throws.
		return debuggable;
	}

	/**
	 * バージョン情報を取得
     *
	 * @return
	 */
	public static String getVersionName(Context context) {
		
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		
		try {
	        PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
	        versionName = packageInfo.versionName;
		} catch (NameNotFoundException e) {
            // Do nothing
		}
		
		// If the lookup throws, the initial value set above is returned unchanged.
		return versionName;
	}
}
