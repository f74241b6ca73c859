/*
 * Theme choices, each tied to a string value used for lookup.
 */
package com.dorribex.models

enum class AppTheme(val value: String) {
    SYSTEM("system"),
    LIGHT("light"),
    DARK("dark");

    companion object {
        /**
         * Matches ignoring case and returns null when nothing matches, so "Dark" gives DARK.
         */
        fun findValue(value: String) = values().find { it.value.equals(value, true) }
    }
}
