/*
 * Posts a status-bar notification every fifteen minutes from a background Timer that onCreate
 * starts. Each tick calls compruebaNotificaciones, then builds a notification that opens
 * ContactoGui when tapped and posts it under id 0, so each post replaces the one before. onDestroy
 * cancels the timer so the ticks stop.
 */
package es.elnefen.gcm.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import es.elnefen.gui.contacto.ContactoGui;
import es.briravel.thef1.R;

import java.util.Timer;
import java.util.TimerTask;

public class PullNotifications extends Service {
	private NotificationManager mNotificationManager;
	private Timer timer;
	private Service service;
	/**
	 * 1000 * 60 * 15 = 900000 ms, the period between ticks.
	 */
	private final int UPDATE_INTERVAL = 1000 * 60 * 15; // Milisegundos x Segundos x Minutos

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		timer = new Timer();
		// The TimerTask uses this as the Context for its Intent and PendingIntent.
		service = this;
		myStartService();
	}

	@Override
	public void onDestroy() {
		// Stops the timer thread; without this, ticks would go on after the service is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void myStartService() {
		// A delay of 0 runs the first tick at once.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {

				compruebaNotificaciones();
				
				int icono = R.drawable.ic_notification;
		        CharSequence textoEstado = "Texto de aviso";
		        long hora = System.currentTimeMillis();
				
		        CharSequence contentTitle = "Título de la notificación";
		        CharSequence texto = "Texto de la notificación";
		        
		        Intent notificationIntent = new Intent(service, ContactoGui.class);
		        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, notificationIntent, 0);

				Notification notification;
				Notification.Builder builder = new Notification.Builder(getApplicationContext());
				// build() exists only from Jelly Bean on; older releases use getNotification().
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					notification = builder.setContentIntent(contentIntent)
							.setSmallIcon(icono)
							.setTicker(textoEstado)
							.setWhen(hora)
							.setAutoCancel(true)
							.setContentTitle(contentTitle)
							.setContentText(texto)
							.build();
				} else {
					notification = builder.setContentIntent(contentIntent)
							.setSmallIcon(icono)
							.setTicker(textoEstado)
							.setWhen(hora)
							.setAutoCancel(true)
							.setContentTitle(contentTitle)
							.setContentText(texto)
							.getNotification();
				}
				
				mNotificationManager.notify(0, notification);
			}

		}, 0, UPDATE_INTERVAL);
	}
	
	public void compruebaNotificaciones() {
	}
	
}
