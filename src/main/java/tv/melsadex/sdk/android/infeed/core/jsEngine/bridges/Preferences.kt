/*
 * Exposes a string key-value store to JavaScript, backed by a private SharedPreferences file.
 * Reads of a missing key return an empty string, and writes go through apply, which saves
 * asynchronously.
 */
package tv.melsadex.sdk.android.infeed.core.jsEngine.bridges

import android.content.Context
import android.webkit.JavascriptInterface
import tv.melsadex.logger.ConsoleLog

class Preferences(context: Context) : PreferencesInterface {

    /**
     * Keeps the application context so the bridge does not hold on to an Activity.
     */
    private val context: Context = context.applicationContext

    @JavascriptInterface
    override operator fun get(key: String): String {
        val sharedPreferences =
            context.getSharedPreferences("InFeedSharedPreferences", Context.MODE_PRIVATE)
        return sharedPreferences.getString(key, "") ?: ""
    }

    @JavascriptInterface
    override operator fun set(key: String, value: String) {
        val spEditor =
            context.getSharedPreferences("InFeedSharedPreferences", Context.MODE_PRIVATE).edit()
        // If the editor is null, the value is dropped with only a warning log.
        if (spEditor == null) {
            ConsoleLog.w(TAG, "SP Editor is null when trying to set the $key value")
        } else {
            spEditor.putString(key, value)
            spEditor.apply()
        }
    }

    companion object {
        private const val TAG = "ContentValues"
    }

}
