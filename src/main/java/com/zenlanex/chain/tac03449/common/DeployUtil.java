/*
 * Gates logging on the installed app's debuggable flag and reads the app's version name from the
 * package manager. Both log helpers call isDebuggable for every message, so each log line costs
 * one package lookup.
 */
package com.zenlanex.chain.tac03449.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

// デバッグビルドかリリースビルドかでログの振る舞いを変える
public class DeployUtil {
    // デバッグビルドの場合のみデバッグログを出す
    public static void debugLog(Context context, String tag, String message) {
        // Both checks run before isDebuggable, so a null context never reaches getPackageManager.
        if (context == null) {return;}
        if (message == null) {return;}
        if (DeployUtil.isDebuggable(context)) {
            Log.d(tag, message);
        }
    }

    /**
     * Needs a non-null context, since it goes straight to isDebuggable.
     */
    public static void debugPrintln(Context context, String message) {
        if (DeployUtil.isDebuggable(context)) {
            System.out.println(message);
        }
    }

    public static boolean isDebuggable(Context context){
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        // Nonzero only when the debuggable bit is set in the app's flags; a failed lookup above
        // counts as a release build.
        return 0 != ( appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE );
    }

    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        // Returns "" if the package lookup fails; otherwise it returns whatever versionName holds.
        String version = "";
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return version;
    }
}
