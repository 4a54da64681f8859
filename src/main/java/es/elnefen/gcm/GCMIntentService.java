/*
 * Handles incoming push messages on a worker thread. For a regular message it copies the message,
 * id, content id and URL from the extras into UtilsGCM's static fields. When an id is present, it
 * also sets the notification flag and asks UtilsGCM to show the notification. At the end it always
 * completes the wakeful intent through GCMBroadcastReceiver.
 */
package es.elnefen.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMIntentService extends IntentService {
	
	private Bundle mExtras;
	private String mMsgNotificacion;
	private String mIdNotificacion;
	private String mIdContenido;
	private String mUrlNotificacion;
	
    public GCMIntentService() {
        super("GCMIntentService");
    }
	
    @Override
    public void onHandleIntent(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
                
    	mExtras = intent.getExtras();
    	
        // Other message types, such as deleted-message or send-error notices, are skipped but
        // still completed below.
        if (mExtras != null && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
        	mMsgNotificacion = mExtras.getString("message");
        	UtilsGCM.mMsgNotificacion = mMsgNotificacion;
        	mIdNotificacion = mExtras.getString("idNotificacion");
        	UtilsGCM.mIdNotificacion = mIdNotificacion;
        	mIdContenido = mExtras.getString("idContenido");
        	UtilsGCM.mIdContenido = mIdContenido;
        	mUrlNotificacion = mExtras.getString("urlNotificacion");
        	UtilsGCM.mUrlNotificacion = mUrlNotificacion;

        	// A message without idNotificacion still updates UtilsGCM's fields but shows nothing.
        	if (mIdNotificacion != null){
        		UtilsGCM.mEsNotificacion = true;
        		UtilsGCM.mostrarNotification(this, mIdNotificacion, mIdContenido, mMsgNotificacion, mUrlNotificacion, true);
        	}
        	
        }
        
        // Reached on every path, so the wake lock taken when the service was started is released.
        GCMBroadcastReceiver.completeWakefulIntent(intent);      
    }
    
}
