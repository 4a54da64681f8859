/*
 * Opens the URL carried by a notification in a WebView, under a header titled with the section
 * name and with a close button. A modal progress dialog shows on creation and again each time a
 * link in the page is followed, and is dismissed when a page finishes loading. Closing by the
 * button or the back key clears UtilsGCM.mEsNotificacion before leaving, and onStart reports a
 * view named after the URL to TrackingManager.
 */
package es.elnefen.gcm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import es.elnefen.tracking.TrackingManager;
import es.briravel.thef1.R;

public class CustomWebNotification extends Activity implements OnClickListener {

	private ProgressDialog progDailog;
	private String mIdSeccion;
	private String mNombreSeccion; 
	private ImageView mCloseButton; 
	private TextView mTitleSection;
	private String mUrlNotificacion;
	private Bundle mExtras;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_webnotificacion);

		WebView webView = (WebView) findViewById(R.id.wbCustomWebNotification);

		overridePendingTransition(R.anim.notification_anim_a, R.anim.notification_anim_b);

		mExtras = getIntent().getExtras();
		
		if(mExtras != null) {
			mUrlNotificacion = mExtras.getString("url_notificacion");
			// The section id and name are set only when extras exist; without them mNombreSeccion
			// stays null.
			mIdSeccion = "notificacion";
			mNombreSeccion = "Notificación";
		}		
		
		// An exception from a missing title view or a null name is printed and ignored, so the
		// page still loads.
		try {
    		// Set title in header
			mTitleSection = (TextView) findViewById(R.id.titleSeccion);
			mTitleSection.setText(mNombreSeccion.toUpperCase());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// Close button
		mCloseButton = (ImageView) findViewById(R.id.cerrarbutton);
		mCloseButton.setOnClickListener(this);

		// The dialog is indeterminate and not cancelable, so it stays until onPageFinished
		// dismisses it.
		this.progDailog = ProgressDialog.show(this, "Cargando", "Por favor, espere...", true);
		this.progDailog.setCancelable(false);

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        webView.setWebViewClient(new WebViewClient() {
    		// Loading the URL here and returning true keeps navigation inside this WebView and
    		// shows the progress dialog again for each followed link.
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			progDailog.show();
    			view.loadUrl(url);
    			return true;
    		}

    		public void onPageFinished(WebView view, String url) {
    			progDailog.dismiss();
    		}
    	});
        
        if (!mUrlNotificacion.substring(0, 4).toLowerCase().equals("http")){
			mUrlNotificacion = "http://" + mUrlNotificacion;
        }
        
        webView.loadUrl(mUrlNotificacion);
    }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cerrarbutton:
				// close screen 
				UtilsGCM.mEsNotificacion = false;
				// onBackPressed clears the flag again and then finishes through the default back
				// handling.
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

		// Runs on every start, so coming back to this screen tags the view again.
		TrackingManager.tagView("notificacion" + ".web." + mUrlNotificacion);
}
	
}
