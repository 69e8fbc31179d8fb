/*
 * Tracks whether the app is in the foreground by counting started activities, and ties a location
 * service to that state. Callbacks registered in onCreate raise the count on each activity start
 * and lower it on each stop. The first start marks a return to the foreground and restarts the
 * service if it was started before; the last stop marks background and stops it. The intent and
 * the startService flag are shared between the outer class and the callbacks.
 */
package com.zenlanex.chain.tac03449.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import com.zenlanex.chain.tac03449.LocationService;

public class UpApp extends MultiDexApplication {
    private AppStatus mAppStatus = AppStatus.FOREGROUND;
    private MyActivityLifecycleCallbacks alc = null;
    /**
     * Set when the service is started and cleared when it is stopped.
     */
    private Intent intentService = null;
    /**
     * Once set, it is never cleared, so every later return to the foreground restarts the service.
     */
    private boolean startService = false;

    public enum AppStatus {
        BACKGROUND,             // アプリ起動中(バックグランド)
        RETURNED_TO_FOREGROUND, // バックグランドからフォアグランドに戻ってきた時
        FOREGROUND              // アプリ起動中(フォアグランド)
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // アクティビティのライフサイクルイベントに対するコールバックを登録します
        alc = new MyActivityLifecycleCallbacks();
        registerActivityLifecycleCallbacks(alc);
    }

    /**
     * LocationServiceを開始する
     */
    public void startLocationService() {
        // alc exists only after onCreate, so this must not be called before then.
        alc.startLocationService();
    }

    public UpApp get(Context context) {
        return (UpApp) context.getApplicationContext();
    }

    public AppStatus getAppStatus() {
        return mAppStatus;
    }

    public boolean isForeground() {
        // Relies on enum order: RETURNED_TO_FOREGROUND and FOREGROUND both rank above BACKGROUND,
        // so reordering the enum changes this result.
        return mAppStatus.ordinal() > AppStatus.BACKGROUND.ordinal();
    }

    // スタートしているActivityの数からアプリのフォアグランド／バックグランド状態を判定する
    public class MyActivityLifecycleCallbacks
            implements Application.ActivityLifecycleCallbacks {
        private int running = 0;    // スタートしているActivityの数。

        @Override
        public void onActivityStarted(Activity act) {
            // A start that lifts the count from 0 to 1 is a return from the background. A second
            // overlapping start, such as one activity opening another, marks plain foreground.
            if (++running == 1) {
                mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
                // 以前に開始していたLocationServiceを再開する
                if(startService) {
                    startLocationService();
                }
            } else if (running > 1) {
                mAppStatus = AppStatus.FOREGROUND;
            }
        }

        /**
         * LocationServiceを開始する
         */
        public void startLocationService() {
            if(intentService == null) {
                intentService = new Intent(getApplicationContext(), LocationService.class);
                startService = true;
            }
            startService(intentService);
        }

        /**
         * LocationServiceを終了する
         */
        public void stopLocationService() {
            if (intentService != null) {
                // Serviceを停止する。
                stopService(intentService);
                // Clearing the intent makes the next start build a fresh one.
                intentService = null;
            }
        }

        @Override
        public void onActivityStopped(Activity act) {
            if (--running == 0) {
                mAppStatus = AppStatus.BACKGROUND;
                stopLocationService();
            }
        }

        @Override
        public void onActivityCreated(Activity act, Bundle bundle) {
        }

        @Override
        public void onActivityResumed(Activity act) {
        }

        @Override
        public void onActivityPaused(Activity act) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity act, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity act) {
        }
    }
}
