/*
 * Shows a web page in an embedded MyWebView, with the URL and toolbar title passed as intent
 * extras through show(). initData reads both extras, sets the title, calls LatteLoader.showLoading
 * and loads the URL. The back key first steps back through the web view's history and leaves the
 * activity only when there is no history left. onDestroy releases the web view before the base
 * class tears the activity down.
 */
package com.caldalix.salesandmarket.ui

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.caldalix.salesandmarket.R
import com.caldalix.salesandmarket.ui.common.activity.SimpleBaseActivity
import com.caldalix.ui.loader.LatteLoader
import kotlinx.android.synthetic.main.activity_base_webview.*

class WebContentActivity: SimpleBaseActivity() {
    companion object {
        const val TITLENAME = "titleName"
        const val WEB_URL = "webUrl"

        fun show(context: Context, webUrl: String, titleName: String){
            val intent = Intent(context, WebContentActivity::class.java)
            intent.putExtra(WEB_URL, webUrl)
            intent.putExtra(TITLENAME, titleName)
            context.startActivity(intent)
        }
    }

    private var webUrl: String = ""
    private var titleName: String = ""

    override fun setLayoutId() {
        mLayoutId = R.layout.activity_base_webview
    }

    override fun initData() {

        titleName = intent.getStringExtra(TITLENAME)
        webUrl = intent.getStringExtra(WEB_URL)
        tv_toolbar_title.text = titleName

        LatteLoader.showLoading(this)

        webContent.displayUrl(webUrl)

        // Handles only the first ACTION_DOWN of a back press. It returns true to consume the key
        // when the page has history, and false otherwise so the key reaches the activity.
        webContent.setOnKeyListener { _: View?, keyCode: Int, event: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0
                    && event.action == KeyEvent.ACTION_DOWN) {
                if (webContent != null
                        && webContent.canGoBack()) {
                    webContent.goBack()
                    true
                }
                else false
            }
            else false
        }
    }

    // Back is consumed whenever history exists, but the page changes only when repeatCount is 0,
    // so holding the key steps back one page. With no history the key falls through to super.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webContent.canGoBack()) {
                if ((event?.repeatCount ?: 0) == 0) webContent.goBack() //goBack()表示返回WebView的上一页面
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun setListeners() {
    }

    override fun refresh() {

    }

    override fun onDestroy() {
        // Released before super.onDestroy, while the view is still attached to this activity.
        webContent.destroy()

        super.onDestroy()
    }

    override fun initViews() {

    }
}
