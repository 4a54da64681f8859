// Stand-in for the Melsadex SDK's MelsadexListener.
package tv.melsadex.sdk.android;

public interface MelsadexListener {
    void onAdLoaded(float ratio);

    void onAdFailedToLoad(AdFailedReason reason);

    void onAdDisplayed();

    void onError(String message);

    void closeAd();
}
