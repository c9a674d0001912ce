// Stands in for the Kotlin Android Extensions' synthetic views of activity_base_webview,
// which only the Gradle plugin generates.
package kotlinx.android.synthetic.main.activity_base_webview

import android.app.Activity
import android.widget.TextView
import com.caldalix.salesandmarket.R
import com.caldalix.salesandmarket.ui.common.view.MyWebView

val Activity.tv_toolbar_title: TextView
    get() = findViewById(R.id.tv_toolbar_title)

val Activity.webContent: MyWebView
    get() = findViewById(R.id.webContent)
