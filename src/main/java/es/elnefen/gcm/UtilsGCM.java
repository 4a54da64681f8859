package es.elnefen.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import es.elnefen.model.rss.Noticia;
import es.briravel.thef1.R;

public class UtilsGCM {

	// Datos del último mensaje recibido
	public static String mMsgNotificacion;
	public static String mIdNotificacion;
	public static String mIdContenido;
	public static String mUrlNotificacion;

	// Hay una notificación pendiente de atender
	public static boolean mEsNotificacion = false;

	// Contexto de la aplicación, para poder quitar después la notificación
	private static Context mContext;

	/**
	 * Muestra en la barra de estado la notificación idNotificacion. Al pulsarla se abre la ventana
	 * que le corresponde: directo del GP, contenido (noticia o galería), página web o mensaje.
	 */
	public static void mostrarNotification(Context context, String idNotificacion, String idContenido,
			String msg, String url, boolean esNotificacion) {
		// Stored as the application context so setEstadoNotificacion can cancel later without
		// holding an Activity. Until this first runs it is null, and cancelling does nothing.
		mContext = context.getApplicationContext();

		Intent notificationIntent;
		String[] contenido;

		// The order decides the screen: gplive first, then fetched content, then a non-empty url,
		// then the plain message.
		if (idContenido != null && idContenido.equalsIgnoreCase("gplive")) {
			// Directo del GP
			notificationIntent = getInternalIntent(context, idNotificacion, idContenido, msg, url);
		} else if ((contenido = getContenido(idContenido)) != null) {
			// Noticia o galería
			Noticia noticia = new Noticia();
			// Expects at least three entries from getContenido: [0] title, [1] lead text, [2]
			// landscape image.
			noticia.setTitulo(contenido[0]);
			noticia.setEntradilla(contenido[1]);
			noticia.setFotoApaisada(contenido[2]);

			notificationIntent = new Intent(context, CustomBigNotification.class);
			notificationIntent.putExtra("noticia", noticia);
			notificationIntent.putExtra("id_notificacion", idNotificacion);
		} else if (url != null && !url.equals("")) {
			// Página web
			notificationIntent = getInternalIntent(context, idNotificacion, idContenido, msg, url);
		} else {
			// Mensaje
			notificationIntent = new Intent(context, CustomNotification.class);
			notificationIntent.putExtra("msg_notificacion", msg);
			notificationIntent.putExtra("id_notificacion", idNotificacion);
		}

		// Needed because the activity is started from the status bar, outside any existing task.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Una notificación por idNotificacion
		int id = idNotificacion.hashCode();

		// idNotificacion must not be null. Its hash is both the notify id and the request code, so
		// a message with the same idNotificacion replaces the old notification, and
		// FLAG_UPDATE_CURRENT swaps in the new extras. Different ids with equal hashes also
		// replace each other.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// The cancel intent carries no extras, so GCMCancelReceiver cannot tell from it which
		// notification was dismissed.
		Intent cancelIntent = new Intent(context, GCMCancelReceiver.class);
		PendingIntent deleteIntent = PendingIntent.getBroadcast(context, id, cancelIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Auto-cancel removes it on tap. The delete intent fires only when the user dismisses it.
		Notification notification = new Notification.Builder(context)
				.setContentIntent(contentIntent)
				.setDeleteIntent(deleteIntent)
				.setSmallIcon(R.drawable.ic_notification)
				.setTicker(msg)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(msg)
				.build();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, notification);
	}

	/**
	 * Marca la notificación como abierta: se quita de la barra de estado.
	 */
	public static void setEstadoNotificacion(String idNotificacion) {
		// Nothing can be cancelled before mostrarNotification has run in this process, since only
		// that method sets mContext.
		if (idNotificacion == null || mContext == null) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Same hash as the notify id, so only the notification posted for this idNotificacion
		// goes.
		notificationManager.cancel(idNotificacion.hashCode());
	}

	/**
	 * Título, entradilla e imagen del contenido idContenido; null si no hay.
	 */
	private static String[] getContenido(String idContenido) {
		// A missing or empty id has no content to fetch, so the caller falls through to the url or
		// message case.
		if (idContenido == null || idContenido.equals("")) {
			return null;
		}

		// Any failure while fetching counts as no content.
		try {
			return NotificationsDownloader.getNotificationContent(idContenido);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Intent getInternalIntent(Context context, String idNotificacion, String idContenido,
			String msg, String url) {
		Intent i = new Intent(context, CustomInternalNotification.class);
		// The activity gets "" rather than null for id_contenido. url and msg go in as given and
		// may be null.
		i.putExtra("id_contenido", idContenido != null ? idContenido : "");
		i.putExtra("url_notificacion", url);
		i.putExtra("msg_notificacion", msg);
		i.putExtra("id_notificacion", idNotificacion);
		return i;
	}
}
