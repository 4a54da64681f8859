package es.elnefen.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Recibe los mensajes de GCM y los pasa a GCMIntentService manteniendo el dispositivo despierto
 * hasta que el servicio llama a completeWakefulIntent.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Se pasa el mismo intent: el servicio lee su acción para saber el tipo de mensaje
		ComponentName comp = new ComponentName(context, GCMIntentService.class);
		// The wake lock is tied to this intent, so the service must release it with the same
		// intent it receives.
		startWakefulService(context, intent.setComponent(comp));
	}
}
