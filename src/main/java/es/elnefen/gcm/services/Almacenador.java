package es.elnefen.gcm.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import es.elnefen.model.rss.Noticia;

import java.util.ArrayList;

/**
 * Servicio que recibe la sección de noticias a procesar.
 */
public class Almacenador extends Service {
	
	/**
	 * Overwritten on every start, so it holds only the section sent with the latest start request.
	 */
	private String seccion;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		// Nombre de la sección de la que se van a recoger las noticias
		// A restart by the system brings a null intent; a start without extras leaves it null.
		this.seccion = intent != null ? intent.getStringExtra("seccion") : null;
		
		// Runs on the main thread, inside the same onStart call.
		myStartService();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public void myStartService() {
		
		ArrayList<Noticia> listaNoticias = new ArrayList<Noticia>();
		int numNoticias = listaNoticias.size();
		
		for (int iterator = 0; iterator < numNoticias; iterator++) {
			Noticia noticia = listaNoticias.get(iterator);
			
		}
		
	}	

}
