package com.caldalix.ui.loader

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * The one loading dialog that a web page shows until it has finished loading.
 */
object LatteLoader {
    private var loader: Dialog? = null

    fun showLoading(context: Context) {
        stopLoading()
        val dialog = Dialog(context)
        dialog.setContentView(ProgressBar(context))
        dialog.setCancelable(true)
        loader = dialog
        dialog.show()
    }

    fun stopLoading() {
        loader?.let { if (it.isShowing) it.dismiss() }
        loader = null
    }
}
