package com.dorribex.flutter_app.ui.viewmodels

/**
 * Feature flag keys enum
 */
enum class FeatureFlagKey(val rawValue: String) {
    /**
     * rawValue is the exact string matched by fromRawValue.
     */
    MOBILE_AI_ADD("mobile_ai_add");

    /**
     * Unknown strings give null instead of throwing as valueOf would.
     */
    companion object {
        /**
         * Get FeatureFlagKey from raw value
         */
        fun fromRawValue(rawValue: String): FeatureFlagKey? = 
            entries.find { it.rawValue == rawValue }
    }
}
