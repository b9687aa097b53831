/*
 * Reads device, SIM, network, advertising and package values from Android services so DeviceQuery
 * can put them into its query string. Most getters wrap the lookup in a catch-all and fall back to
 * an empty string, 0 or SIM_STATE_UNKNOWN, so a missing permission or service only blanks one
 * value; getLanguage and getScreenWidth have no catch. The advertising id and its limit flag come
 * from Play services through reflection, and the four package getters share one PackageInfo
 * lookup.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

// device values for DeviceQuery: a value that the device refuses comes back empty
public class DeviceInfo {
    /**
     * Content provider that getFacebookId queries for the single column aid.
     */
    public static final Uri FACEBOOK_ATTRIBUTION = Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");

    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager or connection info throws here and the catch turns it into an
            // empty string.
            return wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            // getDeviceId needs the phone-state permission; a SecurityException without it lands
            // in the catch and gives an empty string.
            return getTelephony(context).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAdvertisingId(Context context) {
        try {
            // With Play services, getAdvertisingIdInfo blocks and throws IllegalStateException on
            // the main thread, and a missing library throws ClassNotFoundException; the catch
            // makes both an empty id.
            return (String) getAdvertisingValue(context, "getId");
        } catch (Exception e) {
            return "";
        }
    }

    // 1 when the user limits ad tracking
    public static int getAdLimitTracking(Context context) {
        try {
            // Unboxes the reflected Boolean; any failure yields 0, so a device without Play
            // services counts as not limited.
            return (Boolean) getAdvertisingValue(context, "isLimitAdTrackingEnabled") ? 1 : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    // Android's do-not-track is the user's limit on ad tracking
    public static boolean isDoNotTrack(Context context) {
        // True only for a 1, so any failed lookup reads as tracking allowed.
        return getAdLimitTracking(context) == 1;
    }

    // Google Play services' AdvertisingIdClient, reached by reflection as it may be missing
    private static Object getAdvertisingValue(Context context, String name) throws Exception {
        // The static method is invoked with a null receiver; the value's method is then looked up
        // on its runtime class, so any Info class with a public no-argument method of that name
        // works.
        Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
        return info.getClass().getMethod(name).invoke(info);
    }

    // empty where the Facebook app is not installed
    public static String getFacebookId(Context context) {
        try (Cursor cursor = context.getContentResolver().query(FACEBOOK_ATTRIBUTION, new String[]{"aid"}, null, null, null)) {
            // query may return null and an empty cursor fails moveToFirst; both give an empty
            // string, and the try-with-resources closes the cursor.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLanguage() {
        // Lowercase ISO 639 code of the default locale, such as "en"; no catch is needed.
        return Locale.getDefault().getLanguage();
    }

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network gives a null NetworkInfo and an empty string; otherwise a name
            // such as "WIFI" or "MOBILE".
            return info == null ? "" : info.getTypeName();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        // No catch: a failure here reaches the caller. The value is the width in pixels for the
        // current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // the network operator is the mcc followed by the mnc
    public static String getMnc(Context context) {
        try {
            // For an operator "310260" this gives "260"; an empty operator string, as without a
            // SIM, makes substring throw and yields an empty string.
            return getTelephony(context).getNetworkOperator().substring(3);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMcc(Context context) {
        try {
            // For "310260" this gives "310"; a string shorter than three characters throws and is
            // caught.
            return getTelephony(context).getNetworkOperator().substring(0, 3);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOperator(Context context) {
        try {
            return getTelephony(context).getSimOperatorName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSimCountry(Context context) {
        try {
            return getTelephony(context).getSimCountryIso();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getSimState(Context context) {
        try {
            return getTelephony(context).getSimState();
        } catch (Exception e) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
    }

    // an empty PackageInfo where the package can't be read
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // A blank PackageInfo has versionCode 0, a null versionName and times of 0, so
            // getAppVersionName can return null here.
            return new PackageInfo();
        }
    }

    public static int getAppVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static long getFirstInstallTime(Context context) {
        return getPackageInfo(context).firstInstallTime;
    }

    public static long getLastUpdateTime(Context context) {
        return getPackageInfo(context).lastUpdateTime;
    }

    public static String getInstallerPackageName(Context context) {
        try {
            // The installer name can be null and is passed through as is; only an exception gives
            // an empty string.
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            return "";
        }
    }
}
