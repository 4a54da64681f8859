/*
 * Runs JavaScript in a CleanWebview that is created and used only on the main thread. The
 * constructor posts the WebView setup to the main looper. Every register method and evaluateScript
 * posts its work to the same handler, so the queue runs them in the order they were posted, after
 * setup. Register methods expose native bridge objects to page scripts under the given names, and
 * runCommand turns a JsCommand into a script and evaluates it without reading a result.
 */
package tv.melsadex.sdk.android.infeed.core.jsEngine.wrapper

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.webkit.WebSettings
import android.webkit.WebView
import tv.melsadex.logger.ConsoleLog
import tv.melsadex.sdk.android.engine.ui.view.viewUtils.CleanWebview
import tv.melsadex.sdk.android.engine.web.commander.webview.ChromeClient
import tv.melsadex.sdk.android.infeed.core.jsEngine.JSEngine
import tv.melsadex.sdk.android.infeed.core.jsEngine.JsCommand
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.ApplicationInterface
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.CoreOutput
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.DeviceInterface
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.LoggerInterface
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.NetworkInterface
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.PreferencesInterface
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.SDKInterface
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.UserInterface
import tv.melsadex.sdk.android.utils.DefaultWebViewClient
import tv.melsadex.sdk.android.utils.DeviceAndContext

class WebViewJsEngine(private val context: Context) : JSEngine {
    private val handler: Handler
    /**
     * This is lateinit because it is created inside the posted runnable; reading it before that
     * runnable has run would throw.
     */
    private lateinit var webView: CleanWebview

    fun getContext(): Context {
        return context
    }

    init {
        handler = Handler(Looper.getMainLooper())
        // A WebView must be built on the main thread; posting here lets the constructor itself be
        // called from any thread.
        handler.post(object : Runnable {
            override fun run() {
                webView = CleanWebview(getContext())
                webView.settings.javaScriptEnabled = true
                webView.settings.domStorageEnabled = true
                webView.settings.userAgentString = DeviceAndContext.getUserAgent(getContext())
                webView.settings.setAppCacheEnabled(false)
                webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

                // mixedContentMode exists only from API 21, so older devices keep their default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.settings.mixedContentMode =
                        WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }

                // After the first page load, fall back to a plain client
                webView.webViewClient = object : DefaultWebViewClient() {
                    // Replaces this client after the first page finishes, so later page loads use
                    // a plain DefaultWebViewClient and this override runs only once.
                    override fun onPageFinished(view: WebView, url: String) {
                        webView.webViewClient = DefaultWebViewClient()
                    }
                }
                webView.webChromeClient = ChromeClient(true)
            }
        })
    }

    /**
     * Each register method only queues addJavascriptInterface, so the object is not visible to
     * scripts until the main thread runs this post.
     */
    override fun registerCoreOutput(name: String, interfaceObject: CoreOutput) {
        handler.post {
            webView.addJavascriptInterface(
                interfaceObject,
                name
            )
        }
    }

    override fun registerApplication(name: String, interfaceObject: ApplicationInterface) {
        handler.post {
            webView.addJavascriptInterface(
                interfaceObject,
                name
            )
        }
    }

    override fun registerDevice(name: String, interfaceObject: DeviceInterface) {
        handler.post {
            webView.addJavascriptInterface(
                interfaceObject,
                name
            )
        }
    }

    override fun registerLogger(name: String, interfaceObject: LoggerInterface) {
        handler.post {
            webView.addJavascriptInterface(
                interfaceObject,
                name
            )
        }
    }

    override fun registerNetwork(name: String, interfaceObject: NetworkInterface) {
        handler.post {
            webView.addJavascriptInterface(
                interfaceObject,
                name
            )
        }
    }

    override fun registerPreferences(name: String, interfaceObject: PreferencesInterface) {
        handler.post {
            webView.addJavascriptInterface(
                interfaceObject,
                name
            )
        }
    }

    override fun registerSdk(name: String, interfaceObject: SDKInterface) {
        handler.post {
            webView.addJavascriptInterface(
                interfaceObject,
                name
            )
        }
    }

    override fun registerUser(name: String, interfaceObject: UserInterface) {
        handler.post {
            webView.addJavascriptInterface(
                interfaceObject,
                name
            )
        }
    }

    override fun evaluateScript(script: String) {
        // Scripts that mention visibility changes are left out of the debug log; every other
        // script is logged before it is queued.
        if(!script.contains("assetVisibilityChange") && !script.contains("visibilityChange")) {
            ConsoleLog.d("JSEngine", "---->$script")
        }
        // A null callback means the script's return value is discarded.
        handler.post { webView.evaluateJavascript(script, null) }
    }

    override fun runCommand(command: JsCommand) {
        // Takes the same path as evaluateScript, so the command is also logged unless its script
        // mentions a visibility change.
        evaluateScript(command.toScript())
    }
}
