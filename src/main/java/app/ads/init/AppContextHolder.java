package app.ads.init;

import android.content.Context;

public class AppContextHolder {
    public static Context appContext;

    // the app hands over its Context before it starts any task
    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
