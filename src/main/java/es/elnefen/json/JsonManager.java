package es.elnefen.json;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

import es.briravel.thef1.TheF1;

public class JsonManager {

	/**
	 * Downloads the whole body as UTF-8. A failed download throws, never returns null.
	 */
	public static String readJsonFromUrlAsString(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		// Only HTTP and HTTPS connections have a status code. Other schemes are read straight
		// through.
		if (connection instanceof HttpURLConnection) {
			int code = ((HttpURLConnection) connection).getResponseCode();
			// Any code outside 200–299 throws, unfollowed 3xx redirects included, so callers never
			// parse an error page.
			if (code < 200 || code > 299) {
				throw new IOException("HTTP " + code + " " + url);
			}
		}
		InputStream in = connection.getInputStream();
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Reads an asset as UTF-8; null when it can't be read.
	 */
	public static String readJsonFromAssets(String path) {
		try {
			InputStream in = TheF1.getApplication().getAssets().open(path);
			try {
				return IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception ex) {
			// Any failure, a missing asset included, gives null instead of throwing.
			return null;
		}
	}
}
