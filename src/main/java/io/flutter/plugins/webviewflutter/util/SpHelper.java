/*
 * Reads and writes boolean flags in the SharedPreferences file FlutterSharedPreferences, adding
 * the flutter. prefix to every key, and builds the per-permission key used by PermissionManager.
 * The preferences object is fetched once and cached statically, so later calls don't use their
 * Context to look it up.
 */
package io.flutter.plugins.webviewflutter.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SpHelper {
    private static SharedPreferences sharedPreferences;
    private static String spName = "FlutterSharedPreferences";

    /**
     * 获取保存Sp对象
     *
     * @return sp对象
     */

    private static SharedPreferences getSp(Context context) {
        // The first caller's Context decides the cached instance for the rest of the process.
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * 保存boolean到sp
     *
     * @param key   sp的key
     * @param value sp的值
     */
    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates memory at once and writes to disk asynchronously, so an immediate
        // getBoolean already sees the new value.
        getSp(context).edit().putBoolean(prefixName(key), value).apply();
    }

    /**
     * 从sp获取boolean
     *
     * @param key      sp的key
     * @param defValue sp的默认值
     * @return sp的值
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(prefixName(key), defValue);
    }

    private static String prefixName(String key) {
        return "flutter." + key;
    }

    /**
     * For example, android.permission.CAMERA becomes CHECK_android.permission.CAMERA, which is
     * stored as flutter.CHECK_android.permission.CAMERA.
     */
    public static String permissionKey(String name) {
        return "CHECK_" + name;
    }
}
