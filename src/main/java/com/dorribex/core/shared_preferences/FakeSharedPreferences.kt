/*
 * Holds preferences in a plain in-memory map. Edits collect in an Editor and reach the map only on
 * commit or apply, which then notify the registered listeners. Nothing is persisted and nothing is
 * synchronised, so values last only as long as this instance.
 */
package com.dorribex.core.shared_preferences

import android.content.SharedPreferences

/** In-memory SharedPreferences for Compose previews. */
class FakeSharedPreferences : SharedPreferences {
    private val values = mutableMapOf<String, Any?>()
    private val listeners = mutableSetOf<SharedPreferences.OnSharedPreferenceChangeListener>()

    /**
     * Returns a copy, so callers can't change the store through it.
     */
    override fun getAll(): Map<String, *> = values.toMap()
    /**
     * The cast throws ClassCastException when the key holds another type, instead of returning
     * defValue. The getters below behave the same way.
     */
    override fun getString(key: String, defValue: String?) = values[key] as String? ?: defValue
    @Suppress("UNCHECKED_CAST")
    override fun getStringSet(key: String, defValues: Set<String>?) = values[key] as Set<String>? ?: defValues
    override fun getInt(key: String, defValue: Int) = values[key] as Int? ?: defValue
    override fun getLong(key: String, defValue: Long) = values[key] as Long? ?: defValue
    override fun getFloat(key: String, defValue: Float) = values[key] as Float? ?: defValue
    override fun getBoolean(key: String, defValue: Boolean) = values[key] as Boolean? ?: defValue
    override fun contains(key: String) = key in values
    override fun edit(): SharedPreferences.Editor = Editor()
    override fun registerOnSharedPreferenceChangeListener(l: SharedPreferences.OnSharedPreferenceChangeListener) { listeners += l }
    override fun unregisterOnSharedPreferenceChangeListener(l: SharedPreferences.OnSharedPreferenceChangeListener) { listeners -= l }

    /**
     * Pending changes use null to mean removal, so putString(key, null) and remove(key) have the
     * same effect.
     */
    private inner class Editor : SharedPreferences.Editor {
        private val changes = mutableMapOf<String, Any?>()
        private var clear = false
        override fun putString(key: String, value: String?) = apply { changes[key] = value }
        override fun putStringSet(key: String, values: Set<String>?) = apply { changes[key] = values }
        override fun putInt(key: String, value: Int) = apply { changes[key] = value }
        override fun putLong(key: String, value: Long) = apply { changes[key] = value }
        override fun putFloat(key: String, value: Float) = apply { changes[key] = value }
        override fun putBoolean(key: String, value: Boolean) = apply { changes[key] = value }
        override fun remove(key: String) = apply { changes[key] = null }
        override fun clear() = apply { clear = true }
        /**
         * The clear flag is applied before this editor's changes, so keys put in the same edit
         * survive it. Listeners hear once per changed key, on the calling thread. Keys dropped
         * only by clear are not reported.
         */
        override fun commit(): Boolean {
            if (clear) values.clear()
            changes.forEach { (k, v) -> if (v == null) values.remove(k) else values[k] = v }
            changes.keys.forEach { k -> listeners.forEach { it.onSharedPreferenceChanged(this@FakeSharedPreferences, k) } }
            return true
        }
        /**
         * Runs synchronously here, exactly like commit.
         */
        override fun apply() { commit() }
    }
}
