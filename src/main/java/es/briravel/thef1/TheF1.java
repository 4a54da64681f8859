/*
 * Sets up app-wide state when the process starts: it configures the shared image loader with a
 * single worker thread, then reads parameters on a background task and keeps them, with their
 * preferences file, in static fields. Tracking starts only after that read finishes, back on the
 * main thread. The static getters return null until onCreate and the background task have run.
 */
package es.briravel.thef1;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import es.elnefen.params.ParamsManager;
import es.elnefen.params.model.Params;
import es.elnefen.plus.PlusManager;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;

public class TheF1 extends Application {

    private static SharedPreferences paramsPreferences;
    private static Params params;
    private static TheF1 mContext;

    // Analytics
    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the task starts so that onPostExecute can pass it to the tracking
        // initialisers.
        mContext = this;

        // A pool size of 1 makes image loads run one at a time.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(1)
                .build();
        ImageLoader.getInstance().init(config);
        // onCreate returns before the parameters are read, so early callers of getParams_2 may see
        // null.
        new ParametrosTask().execute();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in the secondary dex files can be loaded by the time
        // startup code needs them.
        MultiDex.install(this);
    }

    private class ParametrosTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            paramsPreferences = getSharedPreferences("ParamsPreferences", MODE_PRIVATE);

            TheF1.params = ParamsManager.readParams();

            ParamsManager.setParametros();

            // Inicializamos Plus
            if (Constants.PLUS_ENABLED) {
                PlusManager.configPlus(Constants.PLUS_URL);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.v("PARÁMETROS", "Lectura realizada");
            // Runs on the main thread, and only after doInBackground has returned.
            TrackingManager.initComscore(mContext);
            TrackingManager.initAnalytics(mContext);
        }
    }

    public static TheF1 getApplication() {
        if (mContext == null) {
            mContext = new TheF1();
        }
        return mContext;
    }

    public static Params getParams_2() {
        return params;
    }

    public static SharedPreferences getParamsPreferences() {
        return paramsPreferences;
    }
}
