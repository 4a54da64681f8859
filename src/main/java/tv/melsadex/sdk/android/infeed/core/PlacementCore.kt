/*
 * Coordinates native ad requests for one placement. Construction builds the native bridges, a
 * remote log tagged with an AdSession and a core updater, then asks AdServicesManager for the
 * advertising id; when the id arrives, the updater runs. dispatchRequest turns away non-native
 * requests and requests made while the circuit breaker is tripped; otherwise AdCore.create builds
 * a core and calls back onCoreRequested. Each core stays in activeCores from that callback until
 * it reports a loaded ad or a failure, and results, clicks and impressions are forwarded to the
 * AdPlacementListener.
 */
package tv.melsadex.sdk.android.infeed.core

import android.content.Context
import tv.melsadex.logger.NativeRemoteLog
import tv.melsadex.logger.SessionStorage
import tv.melsadex.sdk.android.AdFailedReason
import tv.melsadex.sdk.android.engine.web.adServices.AdServicesManager
import tv.melsadex.sdk.android.infeed.AdCoreUpdater
import tv.melsadex.sdk.android.infeed.AdPlacementListener
import tv.melsadex.sdk.android.infeed.AdRequest
import tv.melsadex.sdk.android.infeed.NativeAd
import tv.melsadex.sdk.android.infeed.NativeAdRequest
import tv.melsadex.sdk.android.infeed.storeSessionData
import tv.melsadex.sdk.android.infeed.core.jsEngine.AdCore
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.Application
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.Bridges
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.Device
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.Logger
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.Preferences
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.SDK
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.User
import tv.melsadex.sdk.android.infeed.core.jsEngine.bridges.network.Network
import tv.melsadex.sdk.android.remoteConfig.Config
import tv.melsadex.sdk.android.remoteConfig.ConfigManager
import tv.melsadex.sdk.android.remoteConfig.circuitBreaker.CircuitBreaker
import tv.melsadex.sdk.android.reporter.MelsadexCrashReporter

class PlacementCore(
    private val context: Context,
    private val placementId: Int,
    private val listener: AdPlacementListener
) : AdCore.Listener, AdServicesManager.OnAdvertisingIdAvailableListener {
    private val servicesManager: AdServicesManager
    private val config: Config
    private val bridges: Bridges
    private val remoteLog: NativeRemoteLog
    /**
     * Holds cores whose load is in flight. Entries are added in onCoreRequested and removed in
     * onCoreAdLoaded or onCoreAdFailed, which keeps a reference to each core until it reports
     * back.
     */
    private val activeCores: ArrayList<AdCore>
    private val adCoreUpdater: AdCoreUpdater

    init {
        servicesManager = AdServicesManager(context)
        // Uses the same config URL that AdPlacement fetches; its settings feed both the remote log
        // and every request's circuit breaker.
        config = ConfigManager.getInstance().getConfig(context, "https://cdn.examplead.example/media/sdk/1.0.3/remote_config_v4.json")
        bridges = Bridges(
            Application(context),
            Device(context),
            Logger(),
            Network(context),
            Preferences(context),
            SDK(""),
            User()
        )
        remoteLog = NativeRemoteLog(
            context, config.settings,
            AdSession(
                placementId,
                bridges.application,
                bridges.device,
                bridges.network,
                bridges.preferences
            )
        )

        activeCores = ArrayList<AdCore>()
        adCoreUpdater = AdCoreUpdater(context, remoteLog)

        servicesManager.setOnAdvertisingIdAvailableListener(this)
        servicesManager.requestAdvertisingId()
    }

    fun dispatchRequest(adRequest: AdRequest) {
        val sessionStorage = SessionStorage()
        // A mediation extra replaces the SDK bridge on the shared bridges object, so that value
        // stays in place for later requests that carry no mediation extra.
        val mediationExtra = adRequest.adSettings.extras["mediation"]
        if (mediationExtra != null) {
            bridges.sdk = SDK(mediationExtra)
        }
        // A new SessionStorage is filled on every request and then passed to the circuit breaker,
        // so this store has to happen before the breaker is built.
        sessionStorage.storeSessionData(placementId, bridges.application, bridges.device, bridges.network)
        val circuitBreaker =
            CircuitBreaker(sessionStorage, MelsadexCrashReporter.getInstance(), config.settings)

        if (adRequest is NativeAdRequest) {
            // The circuit breaker disables the SDK after repeated failures
            if (circuitBreaker.isTripped()) {
                // Fails at once with reason code 7 and creates no core, so no activeCores entry is
                // made.
                listener.onAdFailed(
                    AdFailedReason(
                        7,
                        "Examplead SDK has been disabled to prevent any issues in your app. Contact support-sdk@examplead.example if needed."
                    )
                )
            } else {
                // The result comes back through onCoreRequested, since this object is passed in as
                // the listener.
                AdCore.create(
                    context,
                    adRequest,
                    placementId,
                    bridges,
                    remoteLog,
                    this
                )
            }
        } else {
            // Any AdRequest subtype other than NativeAdRequest ends here with reason code 11.
            listener.onAdFailed(
                AdFailedReason(
                    11,
                    "The ad request provide to the AdPlacement is not supported. Currently the only Ad request available is NativeAdRequest"
                )
            )
        }
    }

    override fun onAdClicked() {
        listener.onAdClicked()
    }

    override fun onAdImpression() {
        listener.onAdImpression()
    }

    override fun onCoreRequested(adRequest: AdRequest, adCore: AdCore) {
        activeCores.add(adCore)
        // The core is tracked before its load starts, so the remove in the loaded or failed
        // callback finds it.
        adCore.load(context, placementId, adRequest)
    }

    override fun onCoreAdLoaded(adCore: AdCore, nativeAd: NativeAd) {
        activeCores.remove(adCore)
        listener.onAdLoaded(nativeAd)
    }

    override fun onCoreAdFailed(adCore: AdCore, error: AdFailedReason) {
        activeCores.remove(adCore)
        listener.onAdFailed(error)
    }

    override fun onAdvertisingIdAvailable(
        advertisingId: String?,
        limitAdTracking: Boolean,
        source: String?
    ) {
        // Unregisters first so that a later advertising id callback does not run the updater
        // again; the id, the tracking flag and the source are not used here.
        servicesManager.setOnAdvertisingIdAvailableListener(null as AdServicesManager.OnAdvertisingIdAvailableListener?)
        adCoreUpdater.update()
    }
}
