/*
 * Stand-in for the Flutter engine's FlutterActivity, which no registry here serves. It starts no
 * engine and draws nothing: it is a plain Activity, so MainActivity runs through the usual
 * lifecycle.
 */
package io.flutter.embedding.android

import android.app.Activity

open class FlutterActivity : Activity()
