/*
 * Shows a launch screen and, after a short pause on a background thread, either opens MainActivity
 * or shows a privacy-consent dialog. The choice depends on an "isFirst" flag in this activity's
 * private preferences, which defaults to true. Only the agree button sets the flag to false, so
 * declining and relaunching shows the dialog again. The dialog's text carries two clickable spans
 * that open WebViewActivity with "url" and "title" extras for each policy page.
 */
package com.galnezo.shopkeeper.admin

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

class SplashActivity : Activity() {
    // Set once the pause has begun, so coming back from a policy page shows no second dialog.
    private var pauseStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Devices on API 26 (O) or newer get the v3 splash layout, and older ones get v2.
        if (android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.O) {
            setContentView(R.layout.activity_splash_v3)
        }else{
            setContentView(R.layout.activity_splash_v2)
        }
        Log.e("MainFlutterActivity1", "onCreate: "+ intent.data)
    }
    override fun onResume() {
        super.onResume()
        if (pauseStarted) return
        pauseStarted = true
        // The 300 ms sleep runs off the main thread so the splash stays drawn without blocking the
        // UI. The dialog or activity switch is then posted back through runOnUiThread, because
        // both must run on the main thread.
        val thread = Thread {
            try {
                Thread.sleep(300)
                runOnUiThread(Runnable {
                    // A screen closed or destroyed (say, turned) during the pause does nothing.
                    if (isFinishing || isDestroyed) return@Runnable
                    if (isFirstEnterApp()) {
                        startDialog()
                    } else {
                        //延时后进界面
                        startActivity(Intent(this, MainActivity::class.java))
                        // Passing zeros turns off the transition animation. finish() removes the
                        // splash screen so pressing back in MainActivity does not return to it.
                        overridePendingTransition(0, 0)
                        finish()
                    }
                })
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
        thread.start()
    }


    /**
     * 判断是否是第一次进APP
     */
    fun isFirstEnterApp(): Boolean {
        // getPreferences is scoped to this activity's class, so only SplashActivity reads or
        // writes this flag.
        return getPreferences(MODE_PRIVATE).getBoolean("isFirst", true)
    }
    /**
     * 保存第一次进APP为false
     */
    fun saveFirstEnterApp() {
        val sharedPreferences = getPreferences(MODE_PRIVATE)
                ?: return
        val edit = sharedPreferences.edit()
        edit.putBoolean("isFirst", false)
        // commit writes to disk synchronously before the caller goes on to start MainActivity. Its
        // boolean result is ignored.
        edit.commit()
    }
    /**
     * 通过Dialog来提示用户隐私协议
     */
    private fun startDialog() {
        val dialog = AlertDialog.Builder(this)
                .create()
        // The content view is set after show(), once the dialog has built its own layout, so the
        // custom layout replaces the default one.
        dialog.show()
        // Back presses and taps outside the dialog cannot dismiss it, so only the cancel and agree
        // buttons close it.
        dialog.setCancelable(false)
        val window = dialog.window
        if (window != null) {
            window.setContentView(R.layout.dialog_initmate)
            window.setGravity(Gravity.CENTER)
            val tv_content = window.findViewById<TextView>(R.id.tv_content)
            val tv_cancel = window.findViewById<TextView>(R.id.tv_cancel)
            val tv_agree = window.findViewById<TextView>(R.id.tv_agree)

            val strBuilder = SpannableStringBuilder()
            val consentText = "    欢迎使用小店掌柜，我们将通过《用户服务协议》和《平台隐私政策》帮助您了解我们收集、使用、存储和共享个人信息的情况，特别是我们所采集的个人信息类型与用户的对应关系。此外，您还有了解到您所现有的相关权利和实现路径，以及我们保护信息的安全技术，如同意，请点击同意按钮。"
            strBuilder.append(consentText)

            //用户服务协议点击
            val start1 = consentText.indexOf("《")
            // The span starts at the first 《 and covers 8 characters, which is the length of the
            // first bracketed title including both brackets. For example, if start1 were 10, the
            // span would cover indices 10 to 17. If the sentence wording changes, the offset and
            // length must change with it.
            strBuilder.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#FF8C00") //设置颜色
                    ds.isUnderlineText = false //去掉下划线
                }

                override fun onClick(widget: View) {
                    //打开网络页面
                    val intent = Intent(this@SplashActivity, WebViewActivity::class.java)
                    val url =  "https://h5.shop.example/pages_h5/user-policy/index"
                    intent.putExtra("url",  url)
                    intent.putExtra("title", "用户服务协议")
                    startActivity(intent)
                }
            }, start1, start1 + 8, 0)

            //隐私政策点击
            val start2 = consentText.lastIndexOf("《")
            // lastIndexOf finds the opening bracket of the second title, which is also 8
            // characters long with its brackets. This only works while the text contains exactly
            // two 《.
            strBuilder.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#FF8C00") //设置颜色
                    ds.isUnderlineText = false //去掉下划线
                }

                override fun onClick(widget: View) {
                    //打开网络页面
                    val intent = Intent(this@SplashActivity, WebViewActivity::class.java)
                    val url =  "https://h5.shop.example/pages_h5/privacy-policy/index"
                    intent.putExtra("url",   url)
                    intent.putExtra("title", "平台隐私政策")
                    startActivity(intent)
                }
            }, start2, start2 + 8, 0)
            // Without LinkMovementMethod, the TextView would not pass taps to the spans, so their
            // onClick would never run.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance()) //开始响应点击事件
            tv_content.setText(strBuilder, TextView.BufferType.SPANNABLE)
            tv_cancel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Declining leaves the flag true and finishes the only screen, so the app
                    // closes and the next launch shows the dialog again.
                    dialog.cancel()
                    finish()
                }
            })
            // The flag is saved before MainActivity starts, and the splash finishes afterwards, so
            // back navigation never returns here.
            tv_agree.setOnClickListener(View.OnClickListener {
                dialog.cancel()
                //已经第一次进app
                saveFirstEnterApp()
                //延时后进界面
                startActivity(Intent(this, MainActivity::class.java))
                //切换无动画
                overridePendingTransition(0, 0)

                finish()


            })
        }
    }
}
