/*
 * Checks under Robolectric that AppEnvironment takes its env from the shared preferences it is
 * given and lets a system property override the API domain, and that JwtUtils answers malformed
 * tokens with null while UriUtils strips query strings from routes.
 */
package com.dorribex

import com.dorribex.core.shared_preferences.FakeSharedPreferences
import com.dorribex.flutter_app.config.AppEnv
import com.dorribex.flutter_app.config.AppEnvironment
import com.dorribex.utils.JwtUtils
import com.dorribex.utils.UriUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigAndUtilsTest : AppTest() {
    @Test
    fun theSavedEnvironmentAndTheDomainSettingsChooseTheServers() {
        val prefs = FakeSharedPreferences()
        // System properties are JVM-wide, so both are cleared before the PROD checks to keep any
        // earlier value from replacing the default domains.
        System.clearProperty("dorribex.apiDomain")
        System.clearProperty("dorribex.dorribexDomain")
        val prod = AppEnvironment(prefs)
        assertEquals(AppEnv.PROD, prod.appEnv)
        assertEquals("https://api.notes.example", prod.config.apiDomain)
        assertEquals("https://www.notes.example/page-1#block-2", prod.pageUrl("page-1", "block-2"))
        // saveEnv writes to the same prefs, so the next AppEnvironment built on them reads DEV
        // back.
        prod.saveEnv(AppEnv.DEV)
        System.setProperty("dorribex.apiDomain", "http://127.0.0.1:9")
        val dev = AppEnvironment(prefs)
        assertEquals(AppEnv.DEV, dev.appEnv)
        assertEquals("http://127.0.0.1:9", dev.config.apiDomain)
        assertEquals("dev", dev.config.toFlutterArgs()["env"])
        // Cleared so the override does not reach later tests in this JVM.
        System.clearProperty("dorribex.apiDomain")
    }

    @Test
    fun tokensAndRoutesAreReadLeniently() {
        assertNull(JwtUtils.getUserIdFromToken("not-a-jwt"))
        assertNull(JwtUtils.getUserIdFromToken("a.%%%.c"))
        assertEquals("/share", UriUtils.extractPathFromUrl("/share?params=%7B%7D"))
        assertEquals("/nav", UriUtils.extractPathFromUrl("/nav"))
    }
}
