/*
 * Shows one web page with a title, both taken from intent extras. JavaScript and a chrome client
 * are set up before loading. A "url" extra is loaded directly; without it, the "html" extra is
 * rendered as the page content. The back icon closes the screen.
 */
package com.telriro.groupbuy.activity

import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import com.telriro.groupbuy.R
import com.telriro.groupbuy.base.BaseAct

class WebViewAct : BaseAct() {

    private lateinit var webView: WebView


    override fun initView(savedInstanceState: Bundle?) {
        webView = findViewById<WebView>(R.id.webview)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        initWebviewSettings()
        // When both extras are present, the URL wins. When "url" is absent, "html" must be present
        // or the assertion fails.
        if ( null!= intent.getStringExtra("url")){
            webView.loadUrl(intent.getStringExtra("url")!!)
        } else {
            val htmlString = intent.getStringExtra("html")
            // A null base URL means the HTML is rendered without a base address for relative
            // links.
            webView.loadDataWithBaseURL(null, htmlString!!, "text/html", "utf-8", null)
        }
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
    }

    private fun initWebviewSettings() {
        webView.webChromeClient = WebChromeClient()
        val webSettings: WebSettings = webView.getSettings()
        webSettings.javaScriptEnabled = true
    }

    override fun getLayoutResource(): Int {
        return R.layout.activity_webview
    }

    override fun initData() {

    }

}
