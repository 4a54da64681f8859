/*
 * Shows the full news item from a notification by hosting an RssDetailFragment in the contenido
 * container. onCreate reads the Noticia from the extras, sets a fixed section name and id, and
 * calls loadContenido. loadContenido packs those values with RssDetailActivity.mPosicion into the
 * fragment's arguments and replaces whatever the container held. Closing by the button or the back
 * key clears UtilsGCM.mEsNotificacion, and onStart tags a view with the news title.
 */
package es.elnefen.gcm;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.elnefen.gui.rss.RssDetailActivity;
import es.elnefen.gui.rss.RssDetailFragment;
import es.elnefen.model.rss.Noticia;
import es.elnefen.tracking.TrackingManager;
import es.briravel.thef1.R;

import java.io.File;

public class NotificationActivity extends FragmentActivity implements OnClickListener {

	private String mIdSeccion;
	private String mNombreSeccion; 
	private ImageView mCloseButton; 
	private TextView mTitleSection;
	private RelativeLayout mProgress;
	private File mFile = null;
	private Noticia mNoticia;
	private Bundle mExtras;

	/**
	 * Class constructor
	 */
	public NotificationActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notificacion_activity);
		
		mExtras = getIntent().getExtras();
		
		// Without extras the section name stays null and the title line below throws, so this
		// activity must be started with extras.
		if(mExtras != null) {
			mNombreSeccion = "Notificación";
			mIdSeccion = "notificacion";
			mNoticia = (Noticia) mExtras.getSerializable("noticia");
		}		
		
		overridePendingTransition(R.anim.notification_anim_a, R.anim.notification_anim_b);
		
		mProgress = (RelativeLayout) findViewById(R.id.progress);
		// loadContenido, called at the end of onCreate, hides this again.
		mProgress.setVisibility(View.VISIBLE);
			
		// Set title in header
		mTitleSection = (TextView) findViewById(R.id.titleSeccion);
		mTitleSection.setText(mNombreSeccion.toUpperCase());
		
		// Close button
		mCloseButton = (ImageView) findViewById(R.id.cerrarbutton);
		mCloseButton.setOnClickListener(this);
		loadContenido();
	}
	
	private void loadContenido() {
		Bundle arguments = new Bundle();
		Fragment fragmentRss = null;
	
		arguments.putString("id_seccion", mIdSeccion);
		arguments.putString("nombre_seccion", mNombreSeccion);
		arguments.putSerializable("noticia", mNoticia);
		// The position is read from a static field of RssDetailActivity at the moment the fragment
		// is built.
		arguments.putInt("posicion", RssDetailActivity.mPosicion);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Ocultar barra de progreso
		mProgress.setVisibility(View.GONE);		

		fragmentRss = new RssDetailFragment();
		fragmentRss.setArguments(arguments);
		// The tag lets the fragment be found later with findFragmentByTag.
		fragmentTransaction.replace(R.id.contenido, fragmentRss, "Notificación");

		// commit is asynchronous: the fragment is attached when the main thread next runs pending
		// transactions.
		fragmentTransaction.commit();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cerrarbutton:
				// close screen 
				UtilsGCM.mEsNotificacion = false;
				onBackPressed();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		UtilsGCM.mEsNotificacion = false;
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Needs mNoticia; without a "noticia" extra this throws on every start.
		TrackingManager.tagView("notificacion" + "." + mNoticia.getTitulo());
	}

}
