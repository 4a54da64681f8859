package es.elnefen.gcm;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;

public class JSONParser {

	public JSONParser() {
	}

	/**
	 * Descarga la url y devuelve su contenido como JSONArray, o null si falla la descarga o el
	 * contenido no es un array.
	 */
	public JSONArray getJSONArrayFromUrl(String url) {
		InputStream is = null;

		try {
			URLConnection con = new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			is = con.getInputStream();

			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;

			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}

			return new JSONArray(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
