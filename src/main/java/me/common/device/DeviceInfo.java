/*
 * Process-wide helper for device and app details. A lazily created singleton resolves the
 * Application by reflection on the platform's ActivityThread, and getUniqueId uses it to read an
 * identifier with fallbacks. getOsVersion and getVersionName are static and need no instance.
 */
package me.common.device;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 设备信息
 */

public class DeviceInfo {
    private Application application;
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile DeviceInfo instance = null;
    static float floatOne = 0;
    static float floatTwo = 0;
    static float floatThree = 0;
    static float floatFour = 0;
    public static long startTime = 0;

    private DeviceInfo() {
    }

    /**
     * The outer null check avoids taking the lock after the first call. The inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 获取Application
     */
    public Application getApplication() {
        // Resolved once and cached in the field. Any reflective failure is rethrown as a
        // RuntimeException.
        if (application == null) {
            try {
                Class<?> cls = Class.forName("android.app.ActivityThread");
                Method method = cls.getMethod("currentApplication");
                method.setAccessible(true);
                application = (Application) method.invoke(null);
            } catch (Throwable e) {
                throw new RuntimeException("Failed to get current application!");
            }
        }
        return application;
    }

    /**
     * 获取唯一识别ID
     */
    @SuppressLint("MissingPermission")
    public String getUniqueId() {
        // Sources are tried in order: ANDROID_ID first, then the telephony device ID if
        // READ_PHONE_STATE is granted, then Build.SERIAL. Without the permission, an empty
        // ANDROID_ID is returned as it is. Any exception, including the RuntimeException from
        // getApplication, yields Build.SERIAL.
        try {
            final Context context = getApplication();
            String result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(result)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    result = tm.getDeviceId();
                    if (TextUtils.isEmpty(result)) {
                        result = Build.SERIAL;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            return Build.SERIAL;
        }
    }

    /**
     * 获取当前系统版本
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        // Returns an empty string if the package lookup throws.
        String versionName = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {

        }
        return versionName;
    }


}
