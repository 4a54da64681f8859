/*
 * Downloads and decodes one image off the UI thread. Only params[0] is read, and any failure, from
 * a bad URL to undecodable bytes, ends in the catch and yields null.
 */
package es.elnefen.gcm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadImageAsyncTask extends AsyncTask<String, Void, Bitmap> {

	public DownloadImageAsyncTask() {
	}

	/**
	 * Descarga la imagen de params[0]; null si no se puede descargar o decodificar.
	 */
	@Override
	protected Bitmap doInBackground(String... params) {
		InputStream is = null;

		try {
			URLConnection con = new URL(params[0]).openConnection();
			// Timeouts are in milliseconds: at most 5 s to connect and 10 s between reads, so a
			// stalled server ends in null instead of a hung task.
			con.setConnectTimeout(5000);
			con.setReadTimeout(10000);
			is = con.getInputStream();

			return BitmapFactory.decodeStream(new NotificationsDownloader.FlushedInputStream(is));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// is stays null when opening fails, so close runs only on an opened stream.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
