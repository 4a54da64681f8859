/*
 * Shows a window at the top of the screen with the app name and a pushed message, and onCreate
 * reads the intent extras into static fields. The static showNotification picks the next screen
 * from the content id: "gplive" in any case opens ElnefenGui at the live position, and any other
 * id opens CustomWebNotification with the notification URL. Both static methods use the activity
 * and context stored by onCreate and finish that activity.
 */
package es.elnefen.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import es.elnefen.gui.ElnefenGui;
import es.elnefen.statics.Constants;
import es.briravel.thef1.R;

public class CustomInternalNotification extends Activity {

	private static Activity activity;
	private static Context context;
	private Bundle mExtras;
	private static String mIdContenido;
	private static String mUrlNotificacion;
	private static String mMsgNotificacion;
	private static String mIdNotificacion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_internalnotification);
		
		context = this;
		activity = this;
		
		TextView tvTitulo = (TextView)findViewById(R.id.tvTituloInternalNotification);
		TextView tvSubTitulo = (TextView)findViewById(R.id.tvSubTituloInternalNotification);
		
		mExtras = getIntent().getExtras();
		
		if(mExtras != null) {
			mIdContenido = mExtras.getString("id_contenido");
			mUrlNotificacion = mExtras.getString("url_notificacion");
			mMsgNotificacion = mExtras.getString("msg_notificacion");
			mIdNotificacion = mExtras.getString("id_notificacion");
		}
		
		// The title is always the app name; a missing message extra leaves the subtitle empty.
		tvTitulo.setText(getResources().getString(R.string.app_name));
		tvSubTitulo.setText(mMsgNotificacion);
		
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();

		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		wmlp.gravity = Gravity.TOP;
		
		setFinishOnTouchOutside(false);
		
	}
	
	public static void showNotification(View v){		
		Intent i = null;
		
		// mIdContenido must be non-null, or equalsIgnoreCase throws; "GPLIVE" matches as well as
		// "gplive".
		if (mIdContenido.equalsIgnoreCase("gplive")){
			// Si es GP
			i = new Intent(context, ElnefenGui.class);
			i.putExtra("posicion", Constants.POS_LIVE);
			
			// The flag is cleared only on this branch, because CustomWebNotification clears it
			// itself when it is closed or backed out of.
			UtilsGCM.mEsNotificacion = false;
		} else {
			i = new Intent(context, CustomWebNotification.class);
			i.putExtra("url_notificacion", mUrlNotificacion);
		}
		
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Records the notification id before the target screen starts.
		UtilsGCM.setEstadoNotificacion(mIdNotificacion);

		context.startActivity(i);
		
		activity.finish();
	}
	
	public static void closeNotification(View v){
		UtilsGCM.mEsNotificacion = false;
		activity.finish();
	}
}
