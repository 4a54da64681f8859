/*
 * Sends screen views and category/action/label events to Firebase Analytics once initAnalytics has
 * stored an instance in the shared TheF1.mFirebaseAnalytics field. Every public tag method builds
 * a Bundle and passes it to log, which picks the destination on each call. Events tagged before
 * initialisation go to the verbose log and are not queued or resent later. Failures in
 * initialisation or in sending are printed and swallowed, so no method here throws to its caller.
 */
package es.elnefen.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.briravel.thef1.TheF1;
import es.elnefen.statics.Constants;

/**
 * Screen views and events. Until analytics is on (TheF1's start task), calls are only logged.
 */
public class TrackingManager {

	private static final String TAG = "TrackingManager";

	/**
	 * No comScore library is in the app: the settings are only logged.
	 */
	public static void initComscore(Context context) {
		Log.v(TAG, "comScore enabled=" + Constants.COMSCORE_ENABLED + " site=" + Constants.COMSCORE_SITE
				+ " c2=" + Constants.COMSCORE_C2);
	}

	public static void initAnalytics(Context context) {
		try {
			if (Constants.ANALYTICS_ENABLED) {
				TheF1.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The activity is ignored: the view name becomes the screen_name parameter of a screen_view
	 * event.
	 */
	public static void tagView(Activity activity, String view) {
		tagView(view);
	}

	public static void tagView(String view) {
		Bundle bundle = new Bundle();
		bundle.putString("screen_name", view);
		log("screen_view", bundle);
	}

	public static void tagEvent(String category, String action, String label) {
		log("event", event(category, action, label));
	}

	public static void tagAnalyticsEvent(String category, String action, String label) {
		log("analytics_event", event(category, action, label));
	}

	private static Bundle event(String category, String action, String label) {
		Bundle bundle = new Bundle();
		bundle.putString("category", category);
		bundle.putString("action", action);
		bundle.putString("label", label);
		return bundle;
	}

	private static void log(String name, Bundle bundle) {
		try {
			if (TheF1.mFirebaseAnalytics != null) {
				TheF1.mFirebaseAnalytics.logEvent(name, bundle);
			} else {
				Log.v(TAG, name + " " + bundle);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
