/*
 * Opens the system app details settings screen for the calling activity's own package, and defines
 * three screen mode codes bound together by a source-only IntDef annotation.
 */
package io.flutter.plugins.webviewflutter.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class JumpSetting {
    public static final int FULL_SCREEN_TYPE = 0x66;
    public static final int LAND_SCREEN_TYPE = 0x67;
    public static final int VERTICAL_SCREEN_TYPE = 0x68;
    
    public static void jumpAppSetting(Activity activity) {
         // The "package:" Uri tells the settings screen which app to show.
         Uri packageUrl = Uri.parse("package:" + activity.getPackageName());
         Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageUrl);
         activity.startActivity(intent);
    }
    
    /**
     * flag = true lets lint accept these values combined with bitwise OR; SOURCE retention keeps
     * the annotation out of compiled classes.
     */
    @IntDef(value = { LAND_SCREEN_TYPE,
        FULL_SCREEN_TYPE,
        VERTICAL_SCREEN_TYPE,
    }, flag = true)
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScreenModeType {
    }
}
