/*
 * Opens WebViewActivity with an intent that may carry a "url" extra. It checks that the WebView
 * loads that url with JavaScript, DOM storage, file access and content access on. It also checks
 * that the action bar shows a titled up button that finishes the screen, and that nothing loads
 * without the extra.
 */
package com.galnezo.shopkeeper.admin

import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.app.ActionBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private fun open(url: String?): WebViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
        // For a null url the extra is left out, not put as null.
        if (url != null) intent.putExtra("url", url)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    @Test
    fun policyPageLoadsUrlWithBackBarThatCloses() {
        val url = "https://h5.shop.example/pages_h5/privacy-policy/index"
        val screen = open(url)
        val webView = screen.findViewById<WebView>(R.id.webview)
        // The shadow records the last url passed to loadUrl.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        val settings = webView.settings
        assertTrue(settings.javaScriptEnabled && settings.domStorageEnabled)
        assertTrue(settings.allowFileAccess && settings.allowContentAccess)
        val bar = screen.supportActionBar!!
        assertEquals("返回", bar.title)
        // The DISPLAY_HOME_AS_UP bit must be set among the bar's display options.
        assertTrue(bar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        // Clicking the home item stands for tapping the up arrow.
        shadowOf(screen).clickMenuItem(android.R.id.home)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun noUrlLoadsNothing() {
        // With no extra, lastLoadedUrl stays null.
        assertNull(shadowOf(open(null).findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}
