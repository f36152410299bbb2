package jp.co.mirito.hsb

import com.google.gson.GsonBuilder
import jp.co.mirito.hsb.data.remote.PolicyDict
import jp.co.mirito.hsb.helper.BooleanGSONSerializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.URI

class PolicyDictTest {
    private val gson = GsonBuilder()
        .registerTypeAdapter(Boolean::class.javaObjectType, BooleanGSONSerializer())
        .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanGSONSerializer())
        .create()

    @Test
    fun policyBooleansAcceptServerForms() {
        val json = """{"hsbId":"id1","version":"3","entries":{"force_https":"1","allow_cookie":0,
            "allow_formdata":true,"force_pin":4,"bookmarks":[{"title":"A","url":"https://a.example/"}]}}"""
        val policy = gson.fromJson(json, PolicyDict::class.java)
        val entries = policy.entries!!
        assertTrue(entries.forceHttps)
        assertFalse(entries.allowCookie)
        assertTrue(entries.allowFormdata)
        assertEquals(4, entries.forcePin)
        assertEquals("A", entries.bookmarks!![0].title)
        // written back as "1"/"0" and read again unchanged
        assertEquals(policy, gson.fromJson(gson.toJson(policy), PolicyDict::class.java))
    }

    @Test
    fun extraUrlMatchesSchemeHostAndPath() {
        val url = PolicyDict.ExtraUrl("https", "sso.example", "/login")
        assertTrue(url.matches(URI("https://sso.example/login")))
        assertTrue(url.matches(URI("//sso.example/login")))
        assertFalse(url.matches(URI("http://sso.example/login")))
        assertFalse(url.matches(URI("https://sso.example/other")))
    }
}
