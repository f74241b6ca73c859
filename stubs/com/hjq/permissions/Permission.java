// Stand-in for XXPermissions' Permission constants (the library is served by no registry here).
package com.hjq.permissions;

public final class Permission {
    public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    private Permission() {
    }
}
