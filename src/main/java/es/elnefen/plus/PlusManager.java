package es.elnefen.plus;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;

import es.elnefen.json.JsonManager;
import es.elnefen.plus.model.Config;
import es.elnefen.plus.model.ConfigResponse;

/**
 * Decides whether the plus screen is shown. State is kept in static fields and in the
 * "PlusPreferences" store.
 */
public class PlusManager {

	// Tags
	private static final String PLUS_TAG = "PlusPreferences";
	private static final String URL_TAG = "PlusUrl";
	private static final String EJECUCIONES_TAG = "PlusEjecuciones";
	private static final String PROXIMA_TAG = "PlusProxima";
	private static final String MOSTRADA_TAG = "PlusMostradas";

	// Flag's
	private static boolean COMPAT;
	/**
	 * Static flags are reset at the start of each call to showPlus.
	 */
	private static boolean RETAG;

	// Auxiliares
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;

	// CONFIG
	public static Config config;

	/**
	 * If the download or parse fails, config keeps its previous value, which may be null.
	 */
	public static void configPlus(String url) {
		try {
			ConfigResponse response = new Gson().fromJson(JsonManager.readJsonFromUrlAsString(url),ConfigResponse.class);
			config = response.getConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters. updateUrl may reset the counters before updateEjecuciones reads them. Without
	 * a downloaded config nothing is shown and the run is not counted.
	 */
	public static boolean showPlus(Context context) {

		RETAG = COMPAT = false;
		if (config == null) return false;

		preferences = context.getSharedPreferences(PLUS_TAG,Context.MODE_PRIVATE);
		editor = preferences.edit();

		updateUrl();
		compatibleVersion(context);
		updateEjecuciones();

		// The URL put by updateUrl is in this same editor, so this apply saves it.
		editor.apply();

		// SI es NEGATIVO NO mostrar
		if (!COMPAT) RETAG = false;

		return RETAG;
	}

	// Comprueba si hay una nueva URL de plus
	private static void updateUrl() {
		try {
			String urlAux = preferences.getString(URL_TAG, "");
			String urlNew = config.getUrl();
			// The default "" means a first run with any URL counts as new and resets the counters.
			if (urlAux != null && !urlAux.equalsIgnoreCase(urlNew)) {
				editor.putString(URL_TAG, urlNew);
				RETAG = true; // SHOW
				clearPreferences(); // CLEAR
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Comprueba compatibilidad de versiones
	private static void compatibleVersion(Context context) {
		try {
			int versionReq = Integer.valueOf(config.getVersion());
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),0);
			int versionApk = info.versionCode;
			if (versionApk < versionReq)
				COMPAT = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Actualizar ejecuaiones y, en consecuencia las mostradas y la proxima
	private static void updateEjecuciones() {

		// The count is always 1 or more after this increment.
		int ejecuciones = preferences.getInt(EJECUCIONES_TAG, 0) + 1;
		editor.putInt(EJECUCIONES_TAG, ejecuciones);
		Log.v("***PlusManager***", "Ejecuciones - " + ejecuciones);

		int proxima = preferences.getInt(PROXIMA_TAG, 1);
		Log.v("***PlusManager***", "Proxima - " + proxima);

		// Example with frecuencia 3: runs 1, 5 and 9 show while mostradas is below limite.
		if (ejecuciones == proxima) {
			RETAG = true;
		}

		if (RETAG) {
			int mostradas = preferences.getInt(MOSTRADA_TAG, 0);
			if (mostradas < Integer.valueOf(config.getLimite())) {
				mostradas++;
				editor.putInt(MOSTRADA_TAG, mostradas);
				Log.v("***PlusManager***", "Mostradas - " + mostradas);
				// Example: 1 + 3 + 1 = 5.
				proxima = preferences.getInt(PROXIMA_TAG, 1) + Integer.valueOf(config.getFrecuencia()) + 1;
				editor.putInt(PROXIMA_TAG, proxima);
				Log.v("***PlusManager***", "Proxima - " + proxima);
			} else {
				// The count is never 0 after the increment, so it stops showing until a new URL
				// resets the counters.
				editor.putInt(PROXIMA_TAG, 0);
				RETAG = false;
			}
		}

	}

	// Limpiar Preferences
	private static void clearPreferences() {
		// Sets proxima back to 1 so the next run shows again.
		editor.putInt(EJECUCIONES_TAG, 0);
		editor.putInt(MOSTRADA_TAG, 0);
		editor.putInt(PROXIMA_TAG, 1);
		// commit writes at once, before showPlus calls apply on the same editor.
		editor.commit();
	}

}
