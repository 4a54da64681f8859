/*
 * Process-wide mutable statics grouped by area. Fields without an initializer are null, false or 0
 * until ParamsManager.setParametros fills them, so code that reads them earlier sees those Java
 * defaults, while the fields initialized here start with the values given.
 */
package es.elnefen.statics;

/**
 * Values of the params (ParamsManager.setParametros) and the app's shared state.
 */
public class Constants {

	// Contacto
	public static String WEB_CONTACTO;
	public static String INFO_CONTACTO;
	public static String COOKIE_CONTACTO;

	// Especiales
	public static boolean FORCE_LIVE;
	public static int POS_LIVE;
	public static String URL_GP_ACTUAL;
	public static String URL_LIVE;
	public static boolean TEST_MODE;
	public static String TEST_URL;
	public static String NEUMATICOS_URL;

	// Publicidad
	public static boolean PUBLI_ENABLED = false;
	public static String PUBLI_KEY;
	public static String PUBLI_ZONA;
	public static String PUBLI_KEY_MELSADEX;
	/**
	 * Empty arrays, not null, so loops over the sizes or banner lists run zero times before the
	 * params arrive.
	 */
	public static String[] PUBLI_SIZES = new String[0];
	// Milliseconds; AdManager re-posts resetSizes with this delay, so it must not be 0.
	public static int PUBLI_TIMER = 30000;
	public static int PUBLI_FREQ_DETAIL_WEB;
	public static int PUBLI_TIMER_GLOBAL;
	public static int PUBLI_INTER_KILL;
	public static String[] PUBLI_BANNER_LIST = new String[0];
	public static String[] PUBLI_BANNER_LIST_AUX = new String[0];
	public static String PUBLI_BG_COLOR;
	public static String PUBLI_LINE_COLOR;
	public static String PUBLI_TEXT_COLOR;
	public static String PUBLI_GDPR_URL;
	public static int PUBLI_GDPR_CONT;
	public static boolean PUBLI_PERSONALIZADA = false;
	/**
	 * Unlike most flags here these start true, so checks made before the params load see them on.
	 */
	public static boolean PUBLI_ARRAY = true;
	public static boolean PUBLI_CALL = true;
	public static boolean PUBLI_SEG_CUMPLIDOS = true;
	public static boolean PUBLI_LOCK;
	public static int PUBLI_IMAGES_CONT;

	// Analytics
	public static boolean ANALYTICS_ENABLED;
	public static String ANALYTICS_TOKEN;

	// ComScore
	public static boolean COMSCORE_ENABLED;
	public static String COMSCORE_SITE;
	public static String COMSCORE_C2;
	public static String COMSCORE_SECRET_CODE;

	// Aviso legal
	public static boolean LEGAL_ENABLED;
	public static String LEGAL_URL;
	public static boolean LEGAL_MOSTRADO = false;

	// Plus
	public static boolean PLUS_ENABLED;
	public static String PLUS_URL;
	public static boolean PLUS_MOSTRADO = false;

	// Notificaciones
	public static boolean NOTIFICACION_ENABLED;
	public static String NOTIFICACION_PROJECT_NUMBER;
	public static String NOTIFICACION_ID_APP;
	public static String NOTIFICACION_URL;
	/**
	 * "" rather than null, so joining a content id before the params load gives "123" instead of
	 * "null123".
	 */
	public static String NOTIFICACION_URL_BASE = "";
	public static String NOTIFICACION_URL_NATIVE;

	// Config
	public static boolean RSS_FULL;
	/**
	 * One empty entry rather than an empty array, so LINE_MENU.length is 1 and reading index 0
	 * does not throw before the params arrive.
	 */
	public static String[] LINE_MENU = { "" };

	// Pantalla (BienvenidaGui sets the real values)
	public static int widthDisplay = 480;
	public static int heightDisplay = 800;
	public static float densityDisplay = 1f;
}
