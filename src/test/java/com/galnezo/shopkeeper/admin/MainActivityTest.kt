/*
 * Checks MainActivity under Robolectric in two ways. The first test drives a full lifecycle and
 * reads the logged intent data and action, plus a separate destroy log. The second test checks
 * that nested JSON objects and arrays come back from toMap and toList as plain maps and lists.
 */
package com.galnezo.shopkeeper.admin

import android.content.Intent
import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun mainScreenRunsItsLifecycleAndLogsLaunchIntent() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("shopkeeper://order?id=7"))
        // setup() runs create, start and resume, so the onCreate and onStart lines are logged
        // before destroy is called.
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        controller.destroy()
        assertTrue(controller.get().isDestroyed)
        val logs = ShadowLog.getLogsForTag("MainFlutterActivity").map { it.msg }
        // containsAll ignores order and any extra log lines.
        assertTrue(logs.containsAll(listOf("onCreate: shopkeeper://order?id=7",
            "onCreate: android.intent.action.VIEW", "onStart: shopkeeper://order?id=7")))
        // single() fails if onDestroy logged under this tag zero times or more than once.
        assertEquals("onDestroy called", ShadowLog.getLogsForTag("MyActivity").single().msg)
    }

    @Test
    fun jsonTreesBecomeMapsAndListsAtAnyDepth() {
        // get() without setup runs no lifecycle, because toMap and toList need only the instance.
        val main = Robolectric.buildActivity(MainActivity::class.java).get()
        val obj = JSONObject("""{"n":1,"s":"x","z":null,"o":{"l":[true,{"k":[2.5,[3]]}],"e":{}}}""")
        // JSON null stays JSONObject.NULL rather than Kotlin null, and the empty object becomes an
        // empty map.
        val expected = mapOf("n" to 1, "s" to "x", "z" to JSONObject.NULL,
            "o" to mapOf("l" to listOf(true, mapOf("k" to listOf(2.5, listOf(3)))), "e" to emptyMap<String, Any>()))
        assertEquals(expected, main.toMap(obj))
        // The array [obj, []] must become [expected, []].
        assertEquals(listOf(expected, listOf<Any>()), main.toList(JSONArray().put(obj).put(JSONArray())))
    }
}
