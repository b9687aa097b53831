/*
 * Writes messages under one fixed tag at info, error or debug level, only while the app config
 * reports debug mode; otherwise each message is dropped.
 */
package app.util;

import android.util.Log;

import app.ads.init.AppConfig;

public class SdkLog {
    public static void info(String message) {
        if (AppConfig.Holder.INSTANCE.isDebug()) {
            Log.i("AdSDK", message);
        }
    }

    public static void error(String message) {
        if (AppConfig.Holder.INSTANCE.isDebug()) {
            Log.e("AdSDK", message);
        }
    }

    public static void debug(String message) {
        if (AppConfig.Holder.INSTANCE.isDebug()) {
            Log.d("AdSDK", message);
        }
    }
}
