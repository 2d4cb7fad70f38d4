/*
 * Static helpers answer device and package questions. Package lookups through PackageManager
 * return a version code, version name, label or icon, and each one catches a failed lookup and
 * returns a fallback instead of throwing. Foreground and pid-to-package checks go through
 * ActivityManager. Device identity checks read system properties. Every model check goes through
 * getSystemModel, which prefers the sub-model property and upper-cases the result. Every logo
 * check goes through getSystemLogo, which upper-cases the logo property, so all comparisons are
 * made against upper-case constants. No field holds state, so each call reads the property or asks
 * the system again.
 */
package com.meltatia.sdk.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.meltatia.sdk.common.SystemProperties;

import java.util.List;

public class SystemUtil {
    private static final String LOG_TAG = "SystemUtil";

    private static final String FILENAME_PROC_VERSION = "/proc/version";

    /**
     * Property key read by getCustomSN through the one-argument getProperty.
     */
    public static final String CUSTOM_SN = "wp.customer.serialno";

    /**
     * These are compared with getSystemLogo, which upper-cases the property, so they must stay
     * upper case to ever match.
     */
    public static final String LOGO_CUSTOM_TONGLIAN_SH = "TONGLIANSH";
    public static final String LOGO_CUSTOM_MINSHNEG = "MINSHENG";
    public static final String LOGO_CUSTOM_AISINO = "AISINO";

    /**
     * 获得APP版本号
     */
    public static int getAPPVersionCodeFromAPP(Context context,
                                               String packageName) {
        // Zero is only the starting value; a found package overwrites it with its versionCode, and
        // a missing package sets -1.
        int currentVersionCode = 0;
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(packageName, 0);
            currentVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            currentVersionCode = -1;
        }
        return currentVersionCode;
    }

    public static String getAPPVersionNameFromAPP(Context context,
                                                  String packageName) {
        // When the lookup throws, the empty string set here is what the caller gets.
        String appVersionName = "";
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(packageName, 0);
            appVersionName = info.versionName;
            Log.d(LOG_TAG, "版本名 " + appVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersionName;
    }

    public static String getAPPNameByPackageName(Context context,
                                                 String packageName) {
        String appName = "";
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);

            // The label is resolved from the package's applicationInfo by the same PackageManager;
            // on a missing package appName stays empty.
            appName = (String) pm.getApplicationLabel(packageInfo.applicationInfo);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.e(LOG_TAG, " appName " + appName);
        return appName;
    }

    public static Drawable getApkIconByPackageName(Context context,
                                                   String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        // Null is returned when the package lookup fails, so callers must handle a missing icon.
        Drawable appIcon = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            appIcon = pm.getApplicationIcon(packageInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIcon;
    }

    public static boolean isLogoCUP() {
        String tag = getSystemLogo();
        // Compares with the upper-cased logo, so a property value of "cup" also matches.
        if ("CUP".equals(tag)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getCustomSN() {
        String customSN = getProperty(CUSTOM_SN);
        Log.d(LOG_TAG, "customSN is " + customSN);
        return customSN;
    }

    public static boolean isRunningForeground(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is asked for, and the package of its top activity alone decides the
        // answer.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        // An empty foreground package never matches, even when packageName is also empty.
        if (!TextUtils.isEmpty(currentPackageName)
                && currentPackageName.equals(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * 获取Vesion Code
     */
    public static int getVersionCode(Context context) {
        // Reads this app's own package; any exception, not only a missing package, yields -1.
        int versionCode = -1;
        try {
            PackageManager pm = context.getPackageManager();// 获得包管理器
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = -1;
        }
        return versionCode;
    }

    public static String getPackageNameByPid(String pid, ActivityManager activityManager) {
        String pkgName = null;
        try {
            // A non-numeric pid such as "12a" makes parseInt throw, and the catch below turns that
            // into a null result, the same as a pid with no running process.
            int iPid = Integer.parseInt(pid);
            List<ActivityManager.RunningAppProcessInfo> apps = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : apps) {
                // The first process whose pid matches wins, and its process name is returned as
                // the package name.
                if (info.pid == iPid) {
                    pkgName = info.processName;
                    Log.v(LOG_TAG, "pid 的包名" + pkgName);
                    break;
                }
            }
        } catch (Exception e) {
            Log.v(LOG_TAG, "未能找到该" + pid + "对应的程序包名！");
        }
        return pkgName;
    }

    /**
     * 判断是否 BRAROVIK 1
     */
    public static boolean isModelBrarovik() {
        String model = getSystemModel().trim();

        // Two spellings are accepted, one with a space and one with an underscore; getSystemModel
        // has already upper-cased the value, so matching is exact against upper-case text.
        if (model.equals("BRAROVIK 1") || model.equals("BRAROVIK_1")) {
            return true;
        }

        return false;
    }
    /**
     * 判断是否是 M0
     */
    public static boolean isModelM0() {
        String model = getSystemModel().trim();

        if (model.equals("WIZARHAND_M0")) {
            return true;
        }

        return false;
    }
    /**
     * 判断是否 WIZARPAD_1
     */
    public static boolean isModelWizarpad() {
        String model = getSystemModel().trim();

        if (model.equals("WIZARPAD_1")) {
            return true;
        }

        return false;
    }

    public static boolean isModelQ1() {
        String model = getSystemModel().trim();
        if (model.equals("Q1")) {
            return true;
        }
        return false;
    }

    /**
     * 内置 sdcard 是否存在
     */
    public static boolean innerSDCardExist() {
        // 判断内置 SDCard 是否存在
        boolean isMountedInnerSdcard = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);

        return isMountedInnerSdcard;
    }

    public static String getSystemModel() {
        // The sub-model takes precedence, and the general model is read only when the trimmed
        // sub-model is empty. For example, a sub-model of " q1 " trims to "q1", upper-cases to
        // "Q1" and satisfies isModelQ1.
        String model = getProperty("ro.wp.product.submodel").trim();
        if (model.length() < 1) {
            model = getProperty("ro.wp.product.model").trim();
        }
        return model.toUpperCase();

    }

    /**
     * Delegates to SystemProperties; only the two-argument form below passes an explicit default.
     */
    public static String getProperty(String key) {

        return SystemProperties.get(key);
    }

    public static String getProperty(String key, String def) {

        return SystemProperties.get(key, def);
    }

    public static String getSystemLogo() {

        // The empty default is handed to SystemProperties, and the upper-cased result is what
        // isLogoCUP, isLogoMinsheng and isLogoAisino compare.
        String logo = getProperty("ro.wp.logo", "");

        return logo.toUpperCase();

    }

    public static boolean isLogoMinsheng() {
        return getSystemLogo().equals(LOGO_CUSTOM_MINSHNEG);
    }


    public static boolean isLogoAisino() {
        return getSystemLogo().equals(LOGO_CUSTOM_AISINO);
    }

    /**
     * 内置 sdcard 是否可读写
     */
    public static boolean innerSDCardMounted() {
        // This is the same test as innerSDCardExist: it is true only for MEDIA_MOUNTED, which
        // means readable and writable, so a read-only mount returns false.
        boolean isMountedInnerSdcard = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);

        return isMountedInnerSdcard;
    }

    /**
     * 判断入参的 APP 是否存在
     */
    public static boolean existAPP(Context context) {
        boolean exist = false;
        PackageManager pkg = context.getPackageManager();
        PackageInfo pInfo = null;
        try {
            // Checks the package of the given context itself; the result is false only if this
            // lookup throws NameNotFoundException or returns null.
            pInfo = pkg.getPackageInfo(context.getPackageName(), 0);
            if (pInfo != null) {
                exist = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            exist = false;
        }
        return exist;
    }

}
