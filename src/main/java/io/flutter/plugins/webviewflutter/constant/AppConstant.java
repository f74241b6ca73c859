/*
 * Holds shared constants: a disposable-size limit, the notes.example host, URL strings for
 * preload, login, logout and API endpoints, integer media-type codes, and a source-retained marker
 * annotation.
 */
package io.flutter.plugins.webviewflutter.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AppConstant {

    public static final int MAX_DISPOSABLE_SIZE = 20;

    public static final String PRELOAD_URL = "notes.example";

    public static final String WHOLE_PRELOAD_URL = "https://*.notes.example/";

    public static final String PRELOAD_LOGIN_URL = "https://www.notes.example/login";

    public static final String API_URL = "https://api.notes.example";

    /**
     * LOGIN_URL and LOGOUT_URL are not final, so any code can reassign them at runtime.
     */
    public static String LOGIN_URL = "https://www.notes.example/login";

    public static String LOGOUT_URL = "https://www.notes.example/logout";

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_BOTH = 2;
    public static final int TYPE_NONE = -1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeMulti {
    }
}
