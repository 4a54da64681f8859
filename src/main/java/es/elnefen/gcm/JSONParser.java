package es.elnefen.gcm;

import org.json.JSONArray;

import es.elnefen.json.JsonManager;

public class JSONParser {

	public JSONParser() {
	}

	/**
	 * Descarga la url y devuelve su contenido como JSONArray, o null si falla la descarga o el
	 * contenido no es un array.
	 */
	public JSONArray getJSONArrayFromUrl(String url) {
		try {
			// JsonManager throws on any non-2xx HTTP code, so an error page also ends here as
			// null.
			return new JSONArray(JsonManager.readJsonFromUrlAsString(url));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
