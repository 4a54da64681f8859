/*
 * Wraps a PlacementCore for one placement id. Construction builds the core from the application
 * context and starts a remote config fetch. Each requestAd call first sets up crash reporting from
 * the request's settings, then hands the request to the core.
 */
package tv.melsadex.sdk.android.infeed

import android.content.Context
import tv.melsadex.sdk.android.infeed.core.PlacementCore
import tv.melsadex.sdk.android.remoteConfig.ConfigManager
import tv.melsadex.sdk.android.reporter.MelsadexCrashReporter

class AdPlacement (private val context: Context, private val placementId: Int, adListener: AdPlacementListener) {
    private val placementCore: PlacementCore
    init {
        placementCore = PlacementCore(context.applicationContext, placementId, adListener)
        ConfigManager.getInstance().fetchConfig(context, "https://cdn.examplead.example/media/sdk/1.0.3/remote_config_v4.json")
    }


    fun requestAd(adRequest: AdRequest) {
        MelsadexCrashReporter.setup(context, placementId, adRequest.adSettings.crashReporterEnabled)
        placementCore.dispatchRequest(adRequest)
    }

}
