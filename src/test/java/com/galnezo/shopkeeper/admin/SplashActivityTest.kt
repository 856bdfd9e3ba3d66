/*
 * Launches SplashActivity through the manifest's launcher intent and follows both paths after its
 * 300 ms pause. Without the saved first-launch flag, it shows a consent dialog that only its
 * buttons close. With the flag, it goes straight to MainActivity. The helpers sleep in real time
 * while idling the main Looper, so work due after the pause gets run. A shared controller lets
 * tests recreate or cycle the launched screen. Within one test the flag persists across launches,
 * so a decline is followed by a relaunch that shows the dialog again.
 */
package com.galnezo.shopkeeper.admin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * Set by launch(). It is used to recreate or pause and resume the most recent splash.
     */
    private lateinit var controller: ActivityController<SplashActivity>

    /** Starts the app as the launcher does: the manifest's launch intent, here with a link as its data. */
    private fun launch(): SplashActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Fails the test unless the manifest's launcher entry is SplashActivity.
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        intent.data = Uri.parse("shopkeeper://open")
        controller = Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        return controller.get()
    }

    /** Lets well over 300 ms pass, then counts the dialogs shown so far. */
    private fun dialogsLater(): Int {
        // Any dialog due by now gets shown, so a duplicate would make the count exceed one.
        Thread.sleep(600)
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getShownDialogs().size
    }

    /** Waits in real time for the 300 ms pause, then returns the consent dialog if one shows. */
    private fun afterPause(splash: SplashActivity): AlertDialog? {
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // There is no latest dialog before the first one shows, hence the nullable cast.
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog?
            if (dialog?.isShowing == true) return dialog
            // Finishing without a dialog means the splash moved on, which the callers treat as
            // null.
            if (splash.isFinishing) return null
            Thread.sleep(20)
        }
        throw AssertionError("the splash did nothing after its pause")
    }

    /**
     * Pairs each ClickableSpan with the exact text it covers, which the tests expect to be the two
     * bracketed titles.
     */
    private fun spans(dialog: AlertDialog): List<Pair<String, ClickableSpan>> {
        val text = dialog.findViewById<TextView>(R.id.tv_content)!!.text as Spanned
        return text.getSpans(0, text.length, ClickableSpan::class.java)
            .map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) to it }
    }

    /**
     * nextStartedActivity consumes the intent, so a second call returns the next one or null.
     */
    private fun started(splash: Activity) = shadowOf(splash).nextStartedActivity

    @Test
    fun launchShowsSplashLayoutAndLogsIntentData() {
        val splash = launch()
        val root = splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        // The root view's tag tells which splash layout was inflated.
        assertEquals("activity_splash_v3", root.tag)
        assertTrue(ShadowLog.getLogsForTag("MainFlutterActivity1").any { it.msg == "onCreate: shopkeeper://open" })
    }

    @Test
    fun firstLaunchShowsConsentDialogThatOnlyButtonsClose() {
        launch()
        controller.recreate() // turned during the pause: only the new screen asks
        // The dialog is awaited on the recreated instance, and the next line proves the old
        // instance added none.
        val dialog = afterPause(controller.get())!!
        assertEquals(1, dialogsLater())
        dialog.onBackPressed()
        // Back press leaves the dialog open because it is not cancelable.
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        val spans = spans(dialog)
        assertEquals(listOf("《用户服务协议》", "《平台隐私政策》"), spans.map { it.first })
        for ((_, span) in spans) {
            val paint = TextPaint()
            // Underline is preset to true so the test can show that updateDrawState clears it and
            // sets the expected color.
            paint.isUnderlineText = true
            span.updateDrawState(paint)
            assertEquals(0xFFFF8C00.toInt(), paint.color)
            assertFalse(paint.isUnderlineText)
        }
        assertEquals("不同意", dialog.findViewById<TextView>(R.id.tv_cancel)!!.text.toString())
        assertEquals("同意", dialog.findViewById<TextView>(R.id.tv_agree)!!.text.toString())
    }

    @Test
    fun policyTitlesOpenTheirPages() {
        val splash = launch()
        val dialog = afterPause(splash)!!
        // Maps each span title to the url and title extras its click must send.
        val pages = mapOf(
            "《用户服务协议》" to ("https://h5.shop.example/pages_h5/user-policy/index" to "用户服务协议"),
            "《平台隐私政策》" to ("https://h5.shop.example/pages_h5/privacy-policy/index" to "平台隐私政策"))
        for ((title, span) in spans(dialog)) {
            span.onClick(dialog.findViewById<TextView>(R.id.tv_content)!!)
            val intent = started(splash)
            assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
            // The extras are compared as a pair, so a swapped title or url fails.
            assertEquals(pages[title], intent.getStringExtra("url") to intent.getStringExtra("title"))
        }
        controller.pause().stop().restart().resume() // back from the page: the same dialog stays
        // Returning from the page must not add a second dialog.
        assertEquals(1, dialogsLater())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun declineClosesAppAndAsksAgainNextLaunch() {
        val splash = launch()
        val dialog = afterPause(splash)!!
        dialog.findViewById<TextView>(R.id.tv_cancel)!!.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(splash.isFinishing)
        assertNull(started(splash))
        // Declining saves no flag, so the launch on the next line asks again.
        assertTrue(splash.isFirstEnterApp())
        assertTrue(afterPause(launch())!!.isShowing)
    }

    @Test
    fun agreeSavesFlagAndOpensMainScreen() {
        val splash = launch()
        afterPause(splash)!!.findViewById<TextView>(R.id.tv_agree)!!.performClick()
        // Agreeing saves the flag before MainActivity is started.
        assertFalse(splash.isFirstEnterApp())
        assertEquals(MainActivity::class.java.name, started(splash).component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun laterLaunchGoesStraightToMainScreen() {
        // A bare created instance saves the flag, so the launch that follows sees a later run.
        Robolectric.buildActivity(SplashActivity::class.java).create().get().saveFirstEnterApp()
        val splash = launch()
        // A null result means the splash finished without showing any dialog.
        assertNull(afterPause(splash))
        assertEquals(MainActivity::class.java.name, started(splash).component!!.className)
    }
}
