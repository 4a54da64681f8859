/*
 * Reports whether the application context has an active, connected network, and shows a long toast
 * when there is none. A failing lookup counts as offline, and a failing toast is only printed, so
 * neither method throws.
 */
package es.elnefen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import es.briravel.thef1.TheF1;

public class ConnectionManager {

	public static boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) TheF1.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception ex) {
			return false;
		}
	}

	public static void error() {
		try {
			Toast.makeText(TheF1.getApplication(), "No hay conexión a Internet",
					Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
