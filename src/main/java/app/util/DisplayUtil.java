/*
 * Reads display metrics from the resources of AppContextHolder's application context.
 */
package app.util;

import android.util.DisplayMetrics;

import app.ads.init.AppContextHolder;

public class DisplayUtil {

    public static DisplayMetrics getDisplayMetrics() {
        return AppContextHolder.getAppContext().getResources().getDisplayMetrics();
    }
}
