/*
 * Checks that PolicyDict read through BrowserUtils.fromJson turns the server's mixed boolean forms
 * into booleans and comes back equal after a toJson round trip. It also checks that
 * ExtraUrl.matches compares a URI's scheme, host and path.
 */
package jp.co.mirito.hsb

import jp.co.mirito.hsb.data.remote.PolicyDict
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import unnamed.BrowserUtils
import java.net.URI

class PolicyDictTest {
    @Test
    fun policyBooleansAcceptServerForms() {
        // The three booleans arrive in three forms: the string "1", the number 0 and a JSON true.
        // force_pin is a plain number and bookmarks is a list of objects.
        val json = """{"hsbId":"id1","version":"3","entries":{"force_https":"1","allow_cookie":0,
            "allow_formdata":true,"force_pin":4,"bookmarks":[{"title":"A","url":"https://a.example/"}]}}"""
        val policy = BrowserUtils.fromJson(json, PolicyDict::class.java) as PolicyDict
        val entries = policy.entries!!
        assertTrue(entries.forceHttps)
        assertFalse(entries.allowCookie)
        assertTrue(entries.allowFormdata)
        assertEquals(4, entries.forcePin)
        assertEquals("A", entries.bookmarks!![0].title)
        // written back as "1"/"0" and read again unchanged
        assertEquals(policy, BrowserUtils.fromJson(BrowserUtils.toJson(policy), PolicyDict::class.java))
    }

    @Test
    fun extraUrlMatchesSchemeHostAndPath() {
        val url = PolicyDict.ExtraUrl("https", "sso.example", "/login")
        assertTrue(url.matches(URI("https://sso.example/login")))
        // A scheme-relative URI has no scheme and is still accepted. A different scheme (http) or
        // path is rejected.
        assertTrue(url.matches(URI("//sso.example/login")))
        assertFalse(url.matches(URI("http://sso.example/login")))
        assertFalse(url.matches(URI("https://sso.example/other")))
    }
}
