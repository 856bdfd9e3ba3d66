/*
 * Hosts the Flutter engine as the app's main screen and logs the launch intent's action and data
 * URI in onCreate and onStart, so incoming scheme links show up in the log. It also has two
 * recursive helpers that turn an org.json tree into plain Kotlin maps and lists. toMap and toList
 * call each other, so objects and arrays nested to any depth are converted in one pass.
 */
package com.galnezo.shopkeeper.admin

import android.os.Bundle
import android.util.Log
import io.flutter.embedding.android.FlutterActivity
import org.json.JSONArray
import org.json.JSONObject

class MainActivity: FlutterActivity() {
    private val TAG = "MainFlutterActivity"

    private val KEY_MSGID = "msg_id"
    private val KEY_WHICH_PUSH_SDK = "rom_type"
    private val KEY_TITLE = "n_title"
    private val KEY_CONTENT = "n_content"
    private val KEY_EXTRAS = "n_extras"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.e(TAG, "onCreate: "+ intent.data)

        Log.e(TAG, "onCreate: ${intent.action}")

    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground. Each time it logs the intent the
        // activity was launched with, unless a later setIntent has replaced it.
        Log.e(TAG, "onStart: "+  intent.data)       //scheme
        Log.e(TAG, "onStart: "+intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("MyActivity", "onDestroy called")
    }

    //    转换工具类
    fun toMap(

    obj: JSONObject
    ):  Map<String, Any> {
        val map = HashMap<String, Any>()
                // The keys come in JSONObject's iteration order, but a HashMap does not keep that
                // order, so the result's key order is unspecified. Scalar values are stored
                // exactly as get returns them, so a JSON null stays JSONObject.NULL rather than
                // becoming Kotlin null.
                val keysItr = obj.keys()
                while (keysItr.hasNext()) {
                    val key = keysItr.next()
                    var value: Any = obj.get(key)
                            if (value is JSONArray) {
                                value = toList(value)
                            } else if (value is JSONObject) {
                                value = toMap(value)
                            }
                    map[key] = value
                }
                return map
            }


    fun toList(array: JSONArray):  List<Any> {
        val list = ArrayList<Any>()
                // Example: [1, {"a": [2]}] becomes listOf(1, mapOf("a" to listOf(2))). The inner
                // object goes through toMap, and its array goes back through toList.
                for (i in 0 until array.length()) {
                    var value: Any = array.get(i)
                            if (value is JSONArray) {
                                value = toList(value)
                            } else if (value is JSONObject) {
                                value = toMap(value)
                            }
                    list.add(value)
                }
                return list
            }

}
