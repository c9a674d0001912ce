/*
 * Configures a WebView subclass in init: JavaScript and DOM storage on, zoom without on-screen
 * controls, and mixed content allowed in compatibility mode on API 21 and later. displayUrl loads
 * a remote page, and displayHtml wraps an HTML fragment in a full document with a viewport and
 * image-width rules. MyWebViewClient keeps every navigation inside this view and calls
 * LatteLoader.stopLoading when a page finishes, matching the showLoading call made on
 * construction. MyWebChromeClient silences console output and auto-confirms alert() calls, so no
 * dialog ever appears.
 */
package com.caldalix.salesandmarket.ui.common.view

import android.content.Context
import android.net.http.SslError
import android.os.Build
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.caldalix.ui.loader.LatteLoader

class MyWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WebView(context, attrs, defStyleAttr) {
    init {
        LatteLoader.showLoading(context)
        settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            // WebSettings has no webViewClient or webChromeClient property, so inside apply these
            // assignments resolve to the WebView itself, as does setOnLongClickListener below.
            webViewClient = MyWebViewClient()
            setSupportZoom(true)
            displayZoomControls = false
            domStorageEnabled = true
            databaseEnabled = true
            setGeolocationEnabled(true)
            webChromeClient = MyWebChromeClient()
            if (Build.VERSION.SDK_INT >= 21) {
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
            // Returning true consumes every long press, so the view's default long-press handling
            // never runs.
            setOnLongClickListener { true }
        }
    }

    fun displayUrl(url: String) {
        loadUrl(url)
    }

    fun displayHtml(content: String) {
        // trimIndent strips the shared indentation. content is concatenated unescaped, so it is
        // parsed as markup inside body.
        val html = ("""
            <!DOCTYPE html>
            <html>
                <head>
                    <meta charset="UTF-8">
                    <meta name="viewport" content="width=device-width, initial-scale=1.0, user-scalable=no">
                    <title></title>
                    <style>
                        p {
                            text-indent: 0px !important;
                        }

                        img {
				            max-width: 100%;
                        }
                    </style>
                </head>
                <body>
                    """ + content +
                """
                </body>
            </html>
        """).trimIndent()
        // With a null base URL, relative links in content have no site to resolve against.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }

    //WebViewClient就是帮助WebView处理各种通知、请求事件的，比如常见的：
    //onPageStarted、onPageFinished 、onLoadResource、onPageCommitVisible、onReceivedError 、onReceivedHttpAuthRequest等。
    inner class MyWebViewClient: WebViewClient(){
        /**
         * Loading the URL here and returning true keeps every link inside this WebView instead of
         * handing it to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (Build.VERSION.SDK_INT >= 21) {
                view!!.loadUrl(request!!.url.toString())
            }else{
                view!!.loadUrl(request.toString())
            }
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Ends the loading indicator started in init or by the hosting activity.
            LatteLoader.stopLoading()
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Reject pages whose certificate fails validation
            handler!!.cancel()
        }
    }

    //WebChromeClient主要辅助WebView处理Javascript的对话框、网站图标、网站标题、加载进度等
    inner class MyWebChromeClient: WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // Returning true marks console messages as handled, so they are not logged by default.
            return true
        }

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            // Confirming immediately lets the script continue, and returning true suppresses the
            // default dialog.
            result?.confirm()
            return true
        }
    }
}
