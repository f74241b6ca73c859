package com.dorribex.utils

import android.content.Context

object DeviceUtils {
    const val TYPE_PAD = "pad"
    const val TYPE_PHONE = "phone"

    /** A tablet is a device whose smallest screen width is at least 600dp. */
    fun isTablet(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    fun getDeviceType(context: Context): String = if (isTablet(context)) TYPE_PAD else TYPE_PHONE
}

/** The device type found at start (SplashScreen), read where no Context is at hand. */
object DeviceTypeHolder {
    var cachedDeviceType: String = DeviceUtils.TYPE_PHONE
        private set

    fun setDeviceType(type: String) {
        cachedDeviceType = type
    }

    fun isTablet(): Boolean = cachedDeviceType == DeviceUtils.TYPE_PAD
}
