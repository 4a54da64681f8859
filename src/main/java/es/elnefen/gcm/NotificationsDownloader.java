/*
 * Holds blocking helpers that fetch notification data through AsyncTasks; get() blocks the calling
 * thread until the task completes. downloadBitmap runs a DownloadImageAsyncTask and returns its
 * bitmap, or null when the wait is interrupted or the task fails. getNotificationContent requests
 * Constants.NOTIFICACION_URL_BASE followed by a content id and returns the title, subtitle and
 * main image URL from the first JSON object of the reply, or null. FlushedInputStream makes skip
 * keep moving forward even when the wrapped stream skips nothing.
 */
package es.elnefen.gcm;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import es.elnefen.statics.Constants;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsDownloader {

	public static Bitmap downloadBitmap(String url) {
		DownloadImageAsyncTask d = new DownloadImageAsyncTask();

		Bitmap bitmap = null;

		try {
			bitmap = d.execute(url).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return bitmap;
		} catch (ExecutionException e) {
			e.printStackTrace();
			return bitmap;
		} 

		return bitmap;
	}

	public static String[] getNotificationContent(String idContenido) throws InterruptedException, ExecutionException {
		String urlContenidos = Constants.NOTIFICACION_URL_BASE;

		// When the base URL is configured as empty, no request is made and null is returned.
		if (!urlContenidos.equals("")){

			// Obtenemos las noticias
			return new DownloadContenido().execute(urlContenidos + idContenido).get();
		}else{
			return null;
		}
	}

	static class DownloadContenido extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {	

			String url = params[0];

			JSONArray jsonEntities = new JSONArray();
			JSONParser jsonParser = new JSONParser();

			JSONArray jArray = jsonParser.getJSONArrayFromUrl(url);

			JSONObject jObject = null;

			if (jArray != null){
				try {
					// Only the first element is read; an empty array throws JSONException here,
					// which is printed and leaves jObject null.
					jObject = jArray.getJSONObject(0);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			if ( jObject != null && jObject.has(ConstantsGcm.TIPO)){
				// Index 0 holds the title, 1 the subtitle or lead text and 2 the main image URL,
				// in that order for both content types.
				String[] strContenido = new String[3];

				try {
					String tipoContenido = jObject.getString(ConstantsGcm.TIPO);

					// Any tipo other than gallery or article, or any missing field, gives null.
					if (tipoContenido.equals(ConstantsGcm.GALLERY)){
						// GALERIA
						strContenido[0] = jObject.getString("titulo_galeria");
						strContenido[1] = jObject.getString("subtitulo_galeria");
						strContenido[2] = jObject.getString("imagen_pricipal");
						
						return strContenido;						
						
					} else if (tipoContenido.equals(ConstantsGcm.ARTICLE)) {
						// NOTICIA
						strContenido[0] = jObject.getString(ConstantsGcm.TITULO);
						strContenido[1] = jObject.getString("entradilla");
						strContenido[2] = jObject.getString("imagen_pricipal");

						return strContenido;	

					} else {
						// ERROR
						return null;
					}

				} catch (JSONException e) {
					return null;
				}

			} else {
				return null;
			}
		}		
	}

	/**
	 * Wraps a stream so that skip(n) keeps skipping until n bytes have passed or the end is
	 * reached.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;

			while (totalBytesSkipped < n) {

				long bytesSkipped = in.skip(n - totalBytesSkipped);

				// When the wrapped stream skips nothing, one byte is read to tell a stall from the
				// end. For example, in skip(10) where the stream skips 6 and then 0, one byte is
				// read, the count becomes 7, and the loop tries again for the remaining 3.
				if (bytesSkipped == 0L) {
					int num_byte = this.read();

					if (num_byte < 0) {
						break; // we reached EOF
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}

				totalBytesSkipped += bytesSkipped;
			}

			// The result is less than n only when the end of the stream was reached.
			return totalBytesSkipped;
		}
	}
}
