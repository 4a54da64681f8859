/*
 * Loads the app's remote configuration and copies it into static Constants fields. readParams
 * downloads the params JSON when online and stores it in shared preferences only if Gson parses
 * it. It then parses whatever is stored, falling back to a file embedded in the assets. getParams
 * prefers the copy held by TheF1 and parses again only when that is null; every group getter and
 * setParametros go through it. Sections are found by id or by position, with an empty Section as
 * the not-found result.
 */
package es.elnefen.params;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import es.elnefen.json.JsonManager;
import es.elnefen.params.model.Params;
import es.elnefen.params.model.config.Analytics;
import es.elnefen.params.model.config.ComScore;
import es.elnefen.params.model.config.Config;
import es.elnefen.params.model.config.Contact;
import es.elnefen.params.model.config.Dfp;
import es.elnefen.params.model.config.Especiales;
import es.elnefen.params.model.config.Legal;
import es.elnefen.params.model.config.Notification;
import es.elnefen.params.model.config.Plus;
import es.elnefen.params.model.sections.Section;
import es.elnefen.statics.Constants;
import es.elnefen.utils.ConnectionManager;
import es.briravel.thef1.TheF1;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ParamsManager {

	private static final String URL_PARAMS = "https://config.example/app/android/thef1/thef1_params_V318C27.json";
	/**
	 * Asset path, read only when the stored copy is missing or does not parse.
	 */
	private static final String FILE_NAME = "params/thef1_params_embed.json";
	
	public static Params readParams() {

		String jsonParams = null;
		Params params = null;
		Gson gson = new Gson();

		try {
			// The download below goes through JsonManager, not through this connection object.
			URL url = new URL(URL_PARAMS);
			URLConnection con = url.openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			SharedPreferences.Editor editor = getParamsPreferences().edit();

			// Offline, nothing is fetched and the finally block reads the stored copy.
			if (ConnectionManager.isOnline()) {
				jsonParams = JsonManager.readJsonFromUrlAsString(URL_PARAMS);
				// Only a download that parses replaces the stored copy; a broken or empty body
				// keeps the last good one.
				if (gson.fromJson(jsonParams, Params.class) != null) {
					editor.putString("Params", jsonParams);
					editor.apply();
				}

			}

		} catch (Exception ex) {
			// Any failure above, including a syntax error from the parse check, skips saving but
			// still reaches the finally block.
			ex.printStackTrace();

		} finally {
			// Stored params first, embedded asset as fallback
			try {
				// With nothing stored, the empty default parses to no object and the asset below
				// is read.
				jsonParams = getParamsPreferences().getString(
						"Params", "");
				params = gson.fromJson(jsonParams, Params.class);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (params != null) {
				Log.e("PARAMS", "READ OK");
			} else {
				// The asset copy is not saved, and a failure parsing it propagates to the caller
				// because it sits outside any try.
				jsonParams = JsonManager.readJsonFromAssets(FILE_NAME);
				params = gson.fromJson(jsonParams, Params.class);
			}
		}

		return params;
	}

	/**
	 * Each group sits in its own try, so one missing section leaves the others set.
	 */
	public static void setParametros() {
		// INFORMACION DE CONTACTO
		try {
			// Each getter call goes back through getParams, so when TheF1 holds no params every
			// one of them reads the params again.
			Constants.WEB_CONTACTO = getContact().getWeb();
			Constants.INFO_CONTACTO = getContact().getInfo();
			Constants.COOKIE_CONTACTO = getContact().getCookies();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// ESPECIALES
		try {
			// A missing group throws on its first getter and leaves these constants as they were;
			// a failure partway keeps the ones already assigned.
			Constants.FORCE_LIVE = getEspeciales().isForceLive();
			Constants.POS_LIVE = getEspeciales().getPosLive();
			Constants.URL_GP_ACTUAL = getEspeciales().getUrlGPActual();
			Constants.URL_LIVE = getEspeciales().getUrlLive();
			Constants.TEST_MODE = getEspeciales().isTestMode();
			Constants.TEST_URL = getEspeciales().getTestUrl();
			Constants.NEUMATICOS_URL = getEspeciales().getNeumaticosUrl();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// PUBLICIDAD
		try {
			Constants.PUBLI_ENABLED = ParamsManager.getDfp().isEnabled();
			Constants.PUBLI_KEY = ParamsManager.getDfp().getKey();
			Constants.PUBLI_KEY_MELSADEX = ParamsManager.getDfp().getKeyMelsadex();
			Constants.PUBLI_ZONA = ParamsManager.getDfp().getZona();
			Constants.PUBLI_SIZES = (ParamsManager.getDfp().getSizes())
					.split(",");
			// Each timer is multiplied by 1000 before storing, so a value of 30 becomes 30000.
			Constants.PUBLI_TIMER = ParamsManager.getDfp().getTimer() * 1000;
			Constants.PUBLI_FREQ_DETAIL_WEB = ParamsManager.getDfp()
					.getFreqDetailWeb();
			Constants.PUBLI_TIMER_GLOBAL = ParamsManager.getDfp()
					.getTimerGlobal() * 1000;
			Constants.PUBLI_INTER_KILL = ParamsManager.getDfp()
					.getTimerInterKill() * 1000;
			// Comma lists are split as they are: "2, 5" gives "2" and " 5", with the space kept
			// and no number parsing.
			Constants.PUBLI_BANNER_LIST = (ParamsManager.getDfp()
					.getBannerListPos()).split(",");
			Constants.PUBLI_BANNER_LIST_AUX = (ParamsManager.getDfp()
					.getBannerListPosAux()).split(",");
			Constants.PUBLI_BG_COLOR = getDfp().getBgColor();
			Constants.PUBLI_LINE_COLOR = getDfp().getLineColor();
			Constants.PUBLI_TEXT_COLOR = getDfp().getTextColor();

			// GDPR
			Constants.PUBLI_GDPR_URL = getDfp().getGdprUrl();
			Constants.PUBLI_GDPR_CONT = getDfp().getGdprCont();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// ANALITICS
		try {
			Constants.ANALYTICS_ENABLED = getAnalytics().isEnabled();
			Constants.ANALYTICS_TOKEN = getAnalytics().getToken();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// COMSCORE
		try {
			Constants.COMSCORE_ENABLED = getComScore().isEnabled();
			Constants.COMSCORE_SITE = getComScore().getSite();
			Constants.COMSCORE_C2 = getComScore().getC2();
			Constants.COMSCORE_SECRET_CODE = getComScore().getSecretCode();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// AVISOLEGAL
		try {
			Constants.LEGAL_ENABLED = getLegal().isEnabled();
			Constants.LEGAL_URL = getLegal().getUrl();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// PLUS
		try {
			Constants.PLUS_ENABLED = getPlus().isEnabled();
			Constants.PLUS_URL = getPlus().getUrl();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// NOTIFICACIONES
		try {
			Constants.NOTIFICACION_ENABLED = getNotification().isEnabled();
			Constants.NOTIFICACION_PROJECT_NUMBER = getNotification()
					.getProjectNumber();
			Constants.NOTIFICACION_ID_APP = getNotification().getId();
			Constants.NOTIFICACION_URL = getNotification().getUrl();
			Constants.NOTIFICACION_URL_BASE = getNotification()
					.getUrlBaseContent();
			Constants.NOTIFICACION_URL_NATIVE = getNotification().getUrlNative();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// CONFIG
		try {
			Constants.RSS_FULL = getConfig().isRssFull();
			// A null line menu throws here after RSS_FULL has already been set.
			Constants.LINE_MENU = getConfig().getLineMenu().split(",");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static Params getParams() {

		// readParams does not hand its result to TheF1, so while TheF1 holds nothing each call
		// reads the params again.
		if (TheF1.getParams_2() == null) {
			return readParams();
		} else {
			return TheF1.getParams_2();
		}
	}

	public static SharedPreferences getParamsPreferences() {
		return TheF1.getParamsPreferences();
	}

	public static ArrayList<Section> getSections() {

		// Parses again when sections are missing; params with no sections at all give an empty
		// list.
		ArrayList<Section> sections = getParams().getSections();
		if (sections == null) {
			sections = readParams().getSections();
		}
		return sections != null ? sections : new ArrayList<Section>();
	}

	public static Section getSection(String seccion) {
		for (Section section : getSections()) {
			// Ids match ignoring case and the first match wins; a null argument matches nothing.
			if (section.getId().equalsIgnoreCase(seccion)) {
				return section;
			}
		}
		// A new, empty Section stands for not found, so callers get an object rather than null.
		return new Section();
	}

	public static Section getSection(int pos) {
		try {
			// An index out of range is printed and answered with an empty Section.
			return getSections().get(pos);
		} catch (Exception ex) {
			ex.printStackTrace();
			return new Section();
		}
	}

	public static Especiales getEspeciales() {
		// These group getters do no caching of their own; each call goes through getParams.
		return getParams().getEspeciales();
	}

	public static Dfp getDfp() {
		return getParams().getDfp();
	}

	public static Analytics getAnalytics() {
		return getParams().getAnalytics();
	}

	public static ComScore getComScore() {
		return getParams().getComScore();
	}

	public static Legal getLegal() {
		return getParams().getLegal();
	}

	public static Plus getPlus() {
		return getParams().getPlus();
	}

	public static Notification getNotification() {
		return getParams().getNotification();
	}

	public static Config getConfig() {
		return getParams().getConfig();
	}

	public static Contact getContact() {
		return getParams().getContact();
	}

}
