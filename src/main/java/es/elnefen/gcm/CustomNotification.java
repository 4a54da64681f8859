/*
 * Shows a plain pushed message in a window at the top of the screen, using only the extras of its
 * starting intent, and records the notification id through UtilsGCM as soon as it is created.
 */
package es.elnefen.gcm;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import es.briravel.thef1.R;

public class CustomNotification extends Activity {

	private String mMsgNotificacion;
	private String mIdNotificacion;
	private Bundle mExtras;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_notification);
				
		mExtras = getIntent().getExtras();
		
		if(mExtras != null) {
			mMsgNotificacion = mExtras.getString("msg_notificacion");
			mIdNotificacion = mExtras.getString("id_notificacion");
		}
		
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
				
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		wmlp.gravity = Gravity.TOP;
		
		TextView txt = (TextView) findViewById(R.id.tv_custom_notification);
        txt.setText(mMsgNotificacion);		
		
		// Runs even when the extras are missing, and then the id passed is null.
		UtilsGCM.setEstadoNotificacion(mIdNotificacion);
	}
}
