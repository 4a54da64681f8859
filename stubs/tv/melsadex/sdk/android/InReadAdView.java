// Stand-in for the Melsadex SDK's InReadAdView. No ad server is reachable here, so load() answers as
// the service does without an ad: onAdFailedToLoad, posted to the main Looper. The view stays empty.
package tv.melsadex.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class InReadAdView extends View {
    private int pid;
    private MelsadexListener listener;

    public InReadAdView(Context context) {
        super(context);
    }

    public InReadAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InReadAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setListener(MelsadexListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdFailedToLoad(new AdFailedReason(3, "No ad available."));
            }
        });
    }
}
