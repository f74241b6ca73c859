/*
 * Keeps the app's feature flags in an observable map keyed by FeatureFlagKey. refreshFlags asks
 * DorribexHttpRepository for every known key, turns the returned string keys into enum values and
 * publishes the result. isFeatureEnabled and getFeatureStateFlow both read that map and treat a
 * missing key as disabled. The map starts empty, so every flag reads false until a refresh
 * succeeds.
 */
package com.dorribex.flutter_app.ui.viewmodels

import android.app.Application

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dorribex.core.repository.DorribexHttpRepository
import com.dorribex.models.req.ClientInfo
import com.dorribex.models.req.FeatureBody
import com.dorribex.utils.AppUtils

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FeaturesViewModel(private val application: Application) : ViewModel(), KoinComponent {

    private val _flags = MutableStateFlow<Map<FeatureFlagKey, Boolean>>(emptyMap())
    val flags: StateFlow<Map<FeatureFlagKey, Boolean>> = _flags.asStateFlow()

    fun refreshFlags(spaceId: String) {
        // The repository is resolved lazily from Koin at its first use inside the coroutine.
        val featureRepository by inject<DorribexHttpRepository>()

        viewModelScope.launch {
            try {
                val version = AppUtils.getAppVersionName(application)
                val keys = FeatureFlagKey.entries.map { it.rawValue }
                val clientInfo = ClientInfo(os = "android", version = version, osVersion = "83")
                
                val body = FeatureBody(spaceId = spaceId, keys = keys, client = clientInfo)
                
                // Use a raw map since response is [String: Bool]
                val response = featureRepository.getFeatures(body)
                println("Feature flag response: $response")
                
                val mapped = mutableMapOf<FeatureFlagKey, Boolean>()
                // Unknown keys are dropped: for example, {"a": true, "x": false}, where only "a"
                // parses, gives one entry.
                response.forEach { (keyStr, value) ->
                    FeatureFlagKey.fromRawValue(keyStr)?.let {
                        mapped[it] = value
                    }
                }
                // The whole map is replaced, so any key missing from the response reads as false
                // afterwards.
                _flags.value = mapped
            } catch (e: Exception) {
                println("❌ [Error] Failed to refresh feature flags: ${e.message}")
            }
        }
    }

    fun isFeatureEnabled(key: FeatureFlagKey): Boolean {
        return _flags.value[key] ?: false
    }

    /**
     * Each call starts a new flow that collects eagerly in viewModelScope until the view model is
     * cleared.
     */
    fun getFeatureStateFlow(key: FeatureFlagKey): StateFlow<Boolean> {
        // Follows the flags, so a refresh that finishes later updates it.
        return flags.map { it[key] ?: false }.stateIn(viewModelScope, SharingStarted.Eagerly, _flags.value[key] ?: false)
    }
}
