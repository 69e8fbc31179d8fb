/*
 * Answers whether the app may currently post notifications by asking NotificationManagerCompat for
 * the given context; it keeps no state, so each call reads the setting again.
 */
package com.zenlanex.chain.tac03449.common;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * 端末の通知設定
 */
public class NotificationsUtils {

    /**
     * Whether the device settings let this app show notifications.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
