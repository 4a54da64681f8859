/*
 * Shows a pushed news item as a window pinned to the top of the screen, with its title, lead text
 * and a landscape photo downloaded in the background. onCreate stores the activity, the context
 * and the Noticia from the intent extras in static fields. The static showNotification and
 * closeNotification methods use those fields, so they work only after onCreate has run.
 * showNotification opens NotificationActivity with the same Noticia and records the notification
 * id through UtilsGCM; closeNotification clears UtilsGCM.mEsNotificacion. Both finish this
 * activity.
 */
package es.elnefen.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import es.elnefen.model.rss.Noticia;
import es.briravel.thef1.R;

public class CustomBigNotification extends Activity {

	private static Activity activity;
	private static Context context;
	private static Noticia mNoticia;
	private static String mIdNotificacion;
	private Bundle mExtras;
	static String urlNotificacion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_bignotification);
		
		context = this;
		activity = this;

		TextView tvTitulo = (TextView)findViewById(R.id.tvTituloNotification);
		TextView tvSubTitulo = (TextView)findViewById(R.id.tvSubTituloNotification);
		final ImageView imgBigNotification = (ImageView) findViewById(R.id.imgCustomBigNotification);
		
		mExtras = getIntent().getExtras();

		if(mExtras != null) {
			// Without extras, mNoticia keeps its previous static value, and if that is null the
			// title line below throws NullPointerException.
			mNoticia = (Noticia) mExtras.getSerializable("noticia");
			mIdNotificacion = mExtras.getString("id_notificacion");
		} 
		
		// TITULO
		tvTitulo.setText(Html.fromHtml(mNoticia.getTitulo()));
		tvTitulo.setTypeface(null, Typeface.BOLD);

		// SUBTITULO
		tvSubTitulo.setText(Html.fromHtml(mNoticia.getEntradilla()));
		
		// IMAGEN: downloaded off the main thread and shown when it arrives
		new DownloadImageAsyncTask() {
			@Override
			protected void onPostExecute(Bitmap message_bitmap) {
				// onPostExecute runs on the UI thread, so the bitmap can be set on the view here.
				imgBigNotification.setImageBitmap(message_bitmap);
			}
		}.execute(mNoticia.getFotoApaisada());
		// Set at once, before the bitmap arrives, so the image is cropped to fill the view when it
		// shows.
		imgBigNotification.setScaleType(ScaleType.CENTER_CROP);

		WindowManager.LayoutParams wmlp = getWindow().getAttributes();

		// The window takes the full screen width and only its content's height; gravity TOP places
		// it at the top edge.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		wmlp.gravity = Gravity.TOP;
		
		// Touches outside the window leave it open.
		setFinishOnTouchOutside(false);
	}
	
	public static void showNotification(View v){
		if (mNoticia != null){
			Intent i = new Intent(context, NotificationActivity.class);
			i.putExtra("noticia", mNoticia);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Records the notification id before the detail screen starts.
			UtilsGCM.setEstadoNotificacion(mIdNotificacion);
			
			context.startActivity(i);
		}
		
		// Runs even when no Noticia was loaded, so the window always closes.
		activity.finish();
	}

	public static void closeNotification(View v){
		// Clears the flag that GCMIntentService sets when a message arrives, without opening any
		// content.
		UtilsGCM.mEsNotificacion = false;
		activity.finish();
	}
}
