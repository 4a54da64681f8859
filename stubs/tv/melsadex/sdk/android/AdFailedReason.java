// Stand-in for the Melsadex SDK's AdFailedReason: why an in-read ad did not load.
package tv.melsadex.sdk.android;

public final class AdFailedReason {
    private final int code;
    private final String message;

    public AdFailedReason(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
