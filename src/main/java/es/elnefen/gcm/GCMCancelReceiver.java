/*
 * Clears UtilsGCM.mEsNotificacion whenever a broadcast reaches this receiver, whatever the intent
 * holds.
 */
package es.elnefen.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMCancelReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		UtilsGCM.mEsNotificacion = false;
	}

}
