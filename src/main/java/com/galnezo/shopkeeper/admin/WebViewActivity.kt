/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript, DOM storage, and
 * file and content access enabled. The action bar shows a fixed title, and its up arrow closes the
 * activity.
 */
package com.galnezo.shopkeeper.admin

import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity

public class WebViewActivity:AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        val actionBar: ActionBar? = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(true);
        actionBar?.setDisplayHomeAsUpEnabled(true);
        actionBar?.setDisplayShowHomeEnabled(false);
        actionBar?.setTitle("返回");

        val webView: WebView =findViewById(R.id.webview)
        webView.getSettings().setJavaScriptEnabled(true)
        webView.getSettings().setAllowFileAccess(true)
        webView.getSettings().setAllowContentAccess(true)
        webView.getSettings().setDomStorageEnabled(true)
        val url     = this.getIntent().getStringExtra("url")
        // With no "url" extra, nothing is loaded and the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url)
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled above. The activity finishes first, then the
        // call still goes to the superclass handler.
        return if (item.itemId ==android.R.id.home) {
            finish()
            super.onOptionsItemSelected(item)
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
