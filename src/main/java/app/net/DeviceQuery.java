/*
 * Builds one query-string fragment of device, build, display, network, SIM, app and install
 * details. buildQuery reads each value from Build, Java system properties, DeviceInfo, Prefs or
 * AppConfig, skips null or empty strings, URL-encodes the rest and appends "&key=value". The
 * result therefore starts with "&", and callers must join it to a URL or body themselves. The
 * WebView user agent is appended by UserAgentTask on the main thread while buildQuery waits for
 * it. Hidden system properties are then read by reflection, and the caller's params go last.
 */
package app.net;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import app.ads.init.AppConfig;
import app.ads.init.AppContextHolder;
import app.util.DeviceInfo;
import app.util.DisplayUtil;
import app.util.ExecutorHub;
import app.util.Prefs;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

/**
 * <p>拼接设备信息请求参数
 */
public class DeviceQuery {
    /**
     * <p>create query
     */
    public static String buildQuery(Map<String, Object> params) {
        // One builder collects every pair, and each pair starts with "&". Some pairs below, such
        // as btime, are appended unconditionally, so the returned string is never empty and always
        // begins with "&".
        StringBuilder queryBuilder = new StringBuilder();
        //标准参数
        Context context = AppContextHolder.getAppContext();
        //MAC address
        String mac = DeviceInfo.getMac(context);
        // TextUtils.isEmpty is true for null as well as "", so a missing identifier drops the
        // whole pair rather than sending "mac=" or "mac=null". The same guard repeats for every
        // string field below. The one-argument URLEncoder.encode uses the platform default charset
        // and turns spaces into "+"; for example "ab:cd" becomes "ab%3Acd".
        if (!TextUtils.isEmpty(mac)) {
            String urlEncode = URLEncoder.encode(mac);
            queryBuilder.append("&mac=").append(urlEncode);
        }
        //IMEI
        String imei = DeviceInfo.getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            String urlEncode = URLEncoder.encode(imei);
            queryBuilder.append("&imei=").append(urlEncode);
        }
        //Android ID
        String aid = DeviceInfo.getAndroidId(context);
        if (!TextUtils.isEmpty(aid)) {
            String urlEncode = URLEncoder.encode(aid);
            queryBuilder.append("&andid=").append(urlEncode);
        }
        //AdvertisingId(自带的广告id)
        String adv = DeviceInfo.getAdvertisingId(context);
        if (!TextUtils.isEmpty(adv)) {
            String urlEncode = URLEncoder.encode(adv);
            queryBuilder.append("&advid=").append(urlEncode);
        }
        //FacebookId
        String fb = DeviceInfo.getFacebookId(context);
        if (!TextUtils.isEmpty(fb)) {
            String urlEncode = URLEncoder.encode(fb);
            queryBuilder.append("&fbid=").append(urlEncode);
        }
        //os
        String os = "android";
        // The value is a constant, so this guard always passes and os=android is always sent.
        if (!TextUtils.isEmpty(os)) {
            String urlEncode = URLEncoder.encode(os);
            queryBuilder.append("&os=").append(urlEncode);
        }
        //系统版本号
        String sv = Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(sv)) {
            String urlEncode = URLEncoder.encode(sv);
            queryBuilder.append("&osv=").append(urlEncode);
        }
        //主板
        String board = Build.BOARD;
        if (!TextUtils.isEmpty(board)) {
            String urlEncode = URLEncoder.encode(board);
            queryBuilder.append("&bbo=").append(urlEncode);
        }
        //系统定制商(厂商)
        String brand = Build.BRAND;
        if (!TextUtils.isEmpty(brand)) {
            String urlEncode = URLEncoder.encode(brand);
            queryBuilder.append("&bbr=").append(urlEncode);
        }
        //CPU指令集
        String cpuAbi = Build.CPU_ABI;
        if (!TextUtils.isEmpty(cpuAbi)) {
            String urlEncode = URLEncoder.encode(cpuAbi);
            queryBuilder.append("&bca=").append(urlEncode);
        }
        //备用的CPU指令集
        String cpuAbi2 = Build.CPU_ABI2;
        if (!TextUtils.isEmpty(cpuAbi2)) {
            String urlEncode = URLEncoder.encode(cpuAbi2);
            queryBuilder.append("&bca2=").append(urlEncode);
        }
        //设备驱动名
        String deviceName = Build.DEVICE;
        if (!TextUtils.isEmpty(deviceName)) {
            String urlEncode = URLEncoder.encode(deviceName);
            queryBuilder.append("&bde=").append(urlEncode);
        }
        //设备制造商
        String manufacturer = Build.MANUFACTURER;
        if (!TextUtils.isEmpty(manufacturer)) {
            String urlEncode = URLEncoder.encode(manufacturer);
            queryBuilder.append("&bma=").append(urlEncode);
        }
        //硬件名
        String hardware = Build.HARDWARE;
        if (!TextUtils.isEmpty(hardware)) {
            String urlEncode = URLEncoder.encode(hardware);
            queryBuilder.append("&bha=").append(urlEncode);
        }
        //设备型号
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            String urlEncode = URLEncoder.encode(model);
            queryBuilder.append("&bmo=").append(urlEncode);
        }
        //整个产品的ID
        String product = Build.PRODUCT;
        if (!TextUtils.isEmpty(product)) {
            String urlEncode = URLEncoder.encode(product);
            queryBuilder.append("&bpr=").append(urlEncode);
        }
        //系统定制商也有可能是修改版本
        String display = Build.DISPLAY;
        if (!TextUtils.isEmpty(display)) {
            String urlEncode = URLEncoder.encode(display);
            queryBuilder.append("&bdi=").append(urlEncode);
        }
        //类似于显示版本号
        String displayId = Build.ID;
        if (!TextUtils.isEmpty(displayId)) {
            String urlEncode = URLEncoder.encode(displayId);
            queryBuilder.append("&bid=").append(urlEncode);
        }
        //硬件序列号
        String serial = Build.SERIAL;
        if (!TextUtils.isEmpty(serial)) {
            String urlEncode = URLEncoder.encode(serial);
            queryBuilder.append("&bs=").append(urlEncode);
        }
        //bootloader
        String bootloader = Build.BOOTLOADER;
        if (!TextUtils.isEmpty(bootloader)) {
            String urlEncode = URLEncoder.encode(bootloader);
            queryBuilder.append("&bbl=").append(urlEncode);
        }
        //设备Radio信息
        String radio = Build.RADIO;
        if (!TextUtils.isEmpty(radio)) {
            String urlEncode = URLEncoder.encode(radio);
            queryBuilder.append("&br=").append(urlEncode);
        }
        //设备标签
        String tag = Build.TAGS;
        if (!TextUtils.isEmpty(tag)) {
            String urlEncode = URLEncoder.encode(tag);
            queryBuilder.append("&btags=").append(urlEncode);
        }
        // Build.TIME is a long, so it is appended as decimal digits with no encoding and no empty
        // check.
        queryBuilder.append("&btime=").append(Build.TIME);
        //设备类型
        String type = Build.TYPE;
        if (!TextUtils.isEmpty(type)) {
            String urlEncode = URLEncoder.encode(type);
            queryBuilder.append("&btype=").append(urlEncode);
        }
        //builder 用户名
        String user = Build.USER;
        if (!TextUtils.isEmpty(user)) {
            String urlEncode = URLEncoder.encode(user);
            queryBuilder.append("&buser=").append(urlEncode);
        }
        //Host
        String host = Build.HOST;
        if (!TextUtils.isEmpty(host)) {
            String urlEncode = URLEncoder.encode(host);
            queryBuilder.append("&bhost=").append(urlEncode);
        }
        //build fingerprint
        String fp = Build.FINGERPRINT;
        if (!TextUtils.isEmpty(fp)) {
            String urlEncode = URLEncoder.encode(fp);
            queryBuilder.append("&bfp=").append(urlEncode);
        }
        //builder source Code perforce changelist
        String incremental = Build.VERSION.INCREMENTAL;
        if (!TextUtils.isEmpty(incremental)) {
            String urlEncode = URLEncoder.encode(incremental);
            queryBuilder.append("&bvi=").append(urlEncode);
        }
        //当前开发代号
        String codename = Build.VERSION.CODENAME;
        if (!TextUtils.isEmpty(codename)) {
            String urlEncode = URLEncoder.encode(codename);
            queryBuilder.append("&bvc=").append(urlEncode);
        }
        //SDK Sdk_Int
        queryBuilder.append("&bvsi=").append(Build.VERSION.SDK_INT);
        // The five display-metric pairs append float or int values directly in Java's default text
        // form. For example, a density of 2.75 gives dmd=2.75 and a densityDpi of 440 gives
        // dmdd=440.
        queryBuilder.append("&dmd=").append(DisplayUtil.getDisplayMetrics().density);
        queryBuilder.append("&dmdd=").append(DisplayUtil.getDisplayMetrics().densityDpi);
        queryBuilder.append("&dmsd=").append(DisplayUtil.getDisplayMetrics().scaledDensity);
        queryBuilder.append("&dmxdpi=").append(DisplayUtil.getDisplayMetrics().xdpi);
        queryBuilder.append("&dmydpi=").append(DisplayUtil.getDisplayMetrics().ydpi);
        // os.arch and user.locale are Java system properties. System.getProperty returns null when
        // one is unset, and the guard then drops the pair.
        String arch = System.getProperty("os.arch");
        if (!TextUtils.isEmpty(arch)) {
            String urlEncode = URLEncoder.encode(arch);
            queryBuilder.append("&arch=").append(urlEncode);
        }
        //Locale
        String locale = System.getProperty("user.locale");
        if (!TextUtils.isEmpty(locale)) {
            String urlEncode = URLEncoder.encode(locale);
            queryBuilder.append("&locale=").append(urlEncode);
        }
        //语言
        String language = DeviceInfo.getLanguage();
        if (!TextUtils.isEmpty(language)) {
            String urlEncode = URLEncoder.encode(language);
            queryBuilder.append("&lc=").append(urlEncode);
        }
        //网络类型
        String networkType = DeviceInfo.getNetworkType(context);
        if (!TextUtils.isEmpty(networkType)) {
            String urlEncode = URLEncoder.encode(networkType);
            queryBuilder.append("&nt=").append(urlEncode);
        }
        //TimeZoneId
        String timeZoneId = TimeZone.getDefault().getID();
        if (!TextUtils.isEmpty(timeZoneId)) {
            String urlEncode = URLEncoder.encode(timeZoneId);
            queryBuilder.append("&tz=").append(urlEncode);
        }
        //是否开启do not track
        boolean dnt = DeviceInfo.isDoNotTrack(context);
        // Booleans are sent as 1 or 0 rather than true or false; test and upd below use the same
        // mapping.
        queryBuilder.append("&dnt=").append(dnt ? 1 : 0);
        //width pixels
        queryBuilder.append("&sw=").append(DeviceInfo.getScreenWidth(context));
        //height pixels
        queryBuilder.append("&sh=").append(context.getResources().getDisplayMetrics().heightPixels);
        //mnc
        String mnc = DeviceInfo.getMnc(context);
        if (!TextUtils.isEmpty(mnc)) {
            String urlEncode = URLEncoder.encode(mnc);
            queryBuilder.append("&mnc=").append(urlEncode);
        }
        //mcc
        String mcc = DeviceInfo.getMcc(context);
        if (!TextUtils.isEmpty(mcc)) {
            String urlEncode = URLEncoder.encode(mcc);
            queryBuilder.append("&mcc=").append(urlEncode);
        }
        //Sim operator Name
        String operator = DeviceInfo.getOperator(context);
        if (!TextUtils.isEmpty(operator)) {
            String urlEncode = URLEncoder.encode(operator);
            queryBuilder.append("&op=").append(urlEncode);
        }
        //sim country iso
        String simCountry = DeviceInfo.getSimCountry(context);
        if (!TextUtils.isEmpty(simCountry)) {
            String urlEncode = URLEncoder.encode(simCountry);
            queryBuilder.append("&sci=").append(urlEncode);
        }
        //sim card state
        queryBuilder.append("&sst=").append(DeviceInfo.getSimState(context));
        //sdk version code
        queryBuilder.append("&svc=").append(500);
        //sdk version name
        String svn = "5.2.0";
        // The guard always passes because svn is a constant. Like svc just above, it is fixed in
        // this code rather than read from the app's package info.
        if (!TextUtils.isEmpty(svn)) {
            String urlEncode = URLEncoder.encode(svn);
            queryBuilder.append("&svn=").append(urlEncode);
        }
        //app version code
        queryBuilder.append("&avc=").append(DeviceInfo.getAppVersionCode(context));
        //app version name
        String appVersionName = DeviceInfo.getAppVersionName(context);
        if (!TextUtils.isEmpty(appVersionName)) {
            String urlEncode = URLEncoder.encode(appVersionName);
            queryBuilder.append("&avn=").append(urlEncode);
        }
        //package name
        String pn = context.getPackageName();
        if (!TextUtils.isEmpty(pn)) {
            String urlEncode = URLEncoder.encode(pn);
            queryBuilder.append("&pn=").append(urlEncode);
        }
        //installer package name
        String ipn = DeviceInfo.getInstallerPackageName(context);
        if (!TextUtils.isEmpty(ipn)) {
            String urlEncode = URLEncoder.encode(ipn);
            queryBuilder.append("&ipn=").append(urlEncode);
        }
        //package first install time
        queryBuilder.append("&pifit=").append(DeviceInfo.getFirstInstallTime(context));
        //package last update time
        queryBuilder.append("&pilut=").append(DeviceInfo.getLastUpdateTime(context));
        //AdvertisingId Limit Tracking
        queryBuilder.append("&almt=").append(DeviceInfo.getAdLimitTracking(context));
        //test
        boolean test = AppConfig.Holder.INSTANCE.isTracking();
        queryBuilder.append("&test=").append(test ? 1 : 0);
        //upd(Install update?)
        boolean iu = Prefs.prefs.getBoolean("iu", false);
        // getBoolean falls back to false when "iu" has never been written, which gives upd=0.
        queryBuilder.append("&upd=").append(iu ? 1 : 0);
        //refer
        String ref = Prefs.prefs.getString("r", "");
        // A missing "r" preference yields "", which encodes to "" and is then skipped by the guard
        // below.
        ref = URLEncoder.encode(ref).toLowerCase();
        if (!TextUtils.isEmpty(ref)) {
            String urlEncode = URLEncoder.encode(ref);
            queryBuilder.append("&ref=").append(urlEncode);
        }
        //HttpURLConnection or other UserAgent
        String ua = System.getProperty("http.agent");
        // http.agent is the Java HTTP user agent. It is sent as nua, separately from the WebView
        // user agent, which the next step appends as wvua.
        if (!TextUtils.isEmpty(ua)) {
            String urlEncode = URLEncoder.encode(ua);
            queryBuilder.append("&nua=").append(urlEncode);
        }
        //WebView UserAgent, read on the main thread; the builder waits for it
        FutureTask<Void> userAgentTask = new FutureTask<>(new UserAgentTask(context, queryBuilder), null);
        // WebView must be created on the main thread. When the caller is already on that thread,
        // the task runs inline, because posting it and then blocking in get() would wait on the
        // very thread that has to run it. From any other thread it is posted to the main executor.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            userAgentTask.run();
        } else {
            ExecutorHub.ExecutorHolder.instance.getMainExecutor().execute(userAgentTask);
        }
        try {
            // get() blocks until the task has appended wvua, so wvua lands at this position and
            // does not interleave with the appends that follow. FutureTask completion also makes
            // the task's writes to the shared builder visible here. On an exception the trace is
            // printed and building continues.
            userAgentTask.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //其它平台参数
        //Android
        try {
            //zygote
            String zygote = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.zygote");
            if (!TextUtils.isEmpty(zygote)) {
                // Unlike the fields above, these six property values are appended as they are,
                // without URLEncoder.
                queryBuilder.append("&zygote=").append(zygote);
            }
            //variant
            String variant = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "dalvik.vm.isa.arm.variant");
            if (!TextUtils.isEmpty(variant)) {
                queryBuilder.append("&variant=").append(variant);
            }
            //features
            String features = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "dalvik.vm.isa.arm.features");
            if (!TextUtils.isEmpty(features)) {
                queryBuilder.append("&features=").append(features);
            }
            //abilist
            String abilist = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.product.cpu.abilist");
            if (!TextUtils.isEmpty(abilist)) {
                queryBuilder.append("&abilist=").append(abilist);
            }
            //abilist32
            String abilist32 = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.product.cpu.abilist32");
            if (!TextUtils.isEmpty(abilist32)) {
                queryBuilder.append("&abilist32=").append(abilist32);
            }
            //abilist64
            String abilist64 = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.product.cpu.abilist64");
            if (!TextUtils.isEmpty(abilist64)) {
                queryBuilder.append("&abilist64=").append(abilist64);
            }
        } catch (Exception e) {
            // Only the trace is printed; pairs appended before the failure stay in the query.
            e.printStackTrace();
        }
        //other params
        if (params != null) {
            Set<Map.Entry<String, Object>> entries = params.entrySet();
            for (Map.Entry<String, Object> item : entries) {
                queryBuilder.append("&").append(item.getKey()).append("=").append(item.getValue());
            }
        }
        return queryBuilder.toString();
    }
}
