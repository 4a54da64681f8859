/*
 * A CleanWebview subclass that turns JavaScript on only when a script is run. It then evaluates
 * the script and passes the script's result string to the caller's ValueCallback.
 */
package tv.melsadex.sdk.android.infeed

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.ValueCallback
import tv.melsadex.sdk.android.engine.ui.view.viewUtils.CleanWebview

@SuppressLint("SetJavaScriptEnabled")
class JsTrackerWebView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CleanWebview(context, attrs, defStyleAttr) {
    fun runJavascript(js: String, resultCallback: ValueCallback<String>) {
        settings.javaScriptEnabled = true
        evaluateJavascript(js, resultCallback)
    }
}
