/*
 * Shows one session's detail as two tabs, the classification list and the HTML comments, over a
 * single set of views. onCreateView copies the arguments into fields, looks up every view, wires
 * the two tab labels to cargaClasificacion and cargaComentarios, and opens the classification tab.
 * Each tab method marks its label selected, shows its content or the empty-content panel while
 * hiding the other views, and hides the progress panel at the end.
 */
package es.elnefen.gui.calendario;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.elnefen.adapters.list.ClasificacionAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.model.calendario.Clasificacion;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.thef1.R;

import java.util.ArrayList;

public class SesionFragment extends Fragment {
    
	private ListView mListView;
	private Context mContext;
	private String mIdSeccion;
	private String mNombreSesion;
	private String mNombreGP;
	/**
	 * Replaced by the "clasificacion" argument, which can leave it null; cargaClasificacion checks
	 * for null and emptiness before using it.
	 */
	private ArrayList<Clasificacion> mClasificacion = new ArrayList<Clasificacion>();
	private String mComentarios;
	private View mView;
	private TextView mTagClasificacion;
	private TextView mTagComentarios;
	private WebView mWebComentarios;
	private RelativeLayout mProgress;
	private RelativeLayout mSinContenido;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.sesion_fragment, container, false);
		
		mContext = this.getContext();		
		
		Bundle args = getArguments();
		
		if (args != null) {
			mIdSeccion = args.getString("id_seccion");
			mNombreGP = args.getString("nombre_gp");
			mNombreSesion = args.getString("nombre_sesion");
			// Unchecked cast of the serialized list that HorariosTestFragment puts in the bundle.
			mClasificacion = (ArrayList<Clasificacion>) args.getSerializable("clasificacion");
			mComentarios = args.getString("comentarios");
		}
		
		mProgress = (RelativeLayout) mView.findViewById(R.id.progress);
        mProgress.setVisibility(View.VISIBLE);
         
        mSinContenido = (RelativeLayout) mView.findViewById(R.id.sin_contenido);
		
		// ****** TAGS *************/
		mTagClasificacion = (TextView) mView.findViewById(R.id.tag_clasificacion);
		// The classification tab is titled with the session name, such as "DÍA 2".
		mTagClasificacion.setText(mNombreSesion);
		mTagClasificacion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cargaClasificacion();
			}
		});
	
		mTagComentarios = (TextView) mView.findViewById(R.id.tag_comentarios);
		mTagComentarios.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cargaComentarios();
			}
		});
		
		mListView = (ListView) mView.findViewById(android.R.id.list);
    	mListView.setSelector(R.drawable.selector_listview);
    	
		mWebComentarios = (WebView) mView.findViewById(R.id.web_comentarios);
		
		// Opens the classification tab by default; it must run after every view above is looked
		// up, because it touches all of them.
		cargaClasificacion();
								
		return mView;
	}
	
	public void cargaClasificacion() {
	
		mTagClasificacion.setSelected(true);
		mTagComentarios.setSelected(false);
		
		// A null or empty classification shows the empty panel and skips tracking and the ad
		// request.
		if (mClasificacion != null && mClasificacion.size() > 0) {
			mSinContenido.setVisibility(View.GONE);
			
			// ***** GRID y HEADER **************/
	    	mListView.setVisibility(View.VISIBLE);
	    	// INVISIBLE rather than GONE keeps the hidden views' space in the layout.
	    	mWebComentarios.setVisibility(View.INVISIBLE);
	    	
	    	// ***** TAGGING *************/
			String nombreTag = mIdSeccion + "." + mNombreGP + "." + mNombreSesion + ".clasificacion";
			TrackingManager.tagView(getActivity(), nombreTag);
			
			AdManager.loadDfp(getActivity(), mIdSeccion, "detalle");
			
			ClasificacionAdapter adapter = new ClasificacionAdapter(mContext, mClasificacion);
			mListView.setAdapter(adapter);
			mListView.setDividerHeight(2);
			
			// The header view is shown only when there are rows under it.
			mView.findViewById(R.id.header).setVisibility(View.VISIBLE);
		} 
		else {
			mSinContenido.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			mWebComentarios.setVisibility(View.INVISIBLE);
			mView.findViewById(R.id.header).setVisibility(View.INVISIBLE);
		}
		
		// Runs on both branches, so the progress panel put up in onCreateView is gone after the
		// first tab load.
		mProgress.setVisibility(View.INVISIBLE);
	}
	
	public void cargaComentarios() {
		
		mTagClasificacion.setSelected(false);
		mTagComentarios.setSelected(true);
		
		// ***** TAGGING *************/
		String nombreTag = mIdSeccion + "." + mNombreGP + "." + mNombreSesion + ".comentarios";
		TrackingManager.tagView(getActivity(), nombreTag);
		
		AdManager.loadDfp(getActivity(), mIdSeccion, "detalle");
		
		if (mComentarios != null && !mComentarios.equalsIgnoreCase("")) {
			mSinContenido.setVisibility(View.GONE);
	    	mListView.setVisibility(View.INVISIBLE);
	    	mWebComentarios.setVisibility(View.VISIBLE);
			mView.findViewById(R.id.header).setVisibility(View.INVISIBLE);
									
			// JavaScript is needed for the two embed scripts appended after the content.
			mWebComentarios.getSettings().setJavaScriptEnabled(true);
			mWebComentarios.setPadding(0, 0, 0, 0);
			// Scales the page by the screen width relative to Constants.widthDisplay, as computed
			// in getScale.
			mWebComentarios.setInitialScale(getScale());
			
			String base = null;
			// The base stays null unless the text holds either embed marker, in which case the
			// social site's origin is passed as the page's base.
			if(mComentarios.contains("embed--twitter") || mComentarios.contains("twitter-video")){
				base = "https://twitter.com";
			}
			
			// Wraps the comments in div#texto, styled with fonts from the app assets, images
			// capped at the page width, and full-width iframes and figures; the scripts come after
			// the content so it exists when they run.
			String html = "<!DOCTYPE html><head>"
					+ "<meta charset=\"UTF-8\" name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\">"
					+ "<style type=\"text/css\"> body {margin-left: 10px; margin-right: 10px;} "
					+ "img {width: auto !important; height: auto !important; max-width: 100%; margin: auto;} "
					+ "iframe {width: 100%; margin: auto;} figure {width: 100%; margin: auto;} "
					+ "a {color: #000000; font-weight: bold;} "
					+ "@font-face {font-family: 'Oswald-Bold'; src: url('file:///android_asset/fonts/Oswald-Bold.ttf');} "
					+ "@font-face {font-family: 'SourceSansPro-Bold'; src: url('file:///android_asset/fonts/SourceSansPro-Bold.ttf');} "
					+ "@font-face {font-family: 'SourceSansPro-Regular'; src: url('file:///android_asset/fonts/SourceSansPro-Regular.ttf');} "
					+ "#imagen {float: left; padding: 10px;} #titular {font-family: 'SourceSansPro-Bold'; font-size: 22px; color: #000000;} "
					+ "#entradilla {font-family: 'SourceSansPro-Bold'; font-size: 18px;color: #777777;} #texto {font-family: 'SourceSansPro-Regular'; font-size: 18px; color: #000000;} "
					+ "table {font-family: 'SourceSansPro-Regular'; border-spacing: 0 1rem; border-collapse: separate; font-size: 150%;} "
					+ "</style></head><body>"
					+ "<div id=\"texto\">" + mComentarios + "</div>"
					+ "<script src='https://platform.twitter.com/widgets.js' charset='utf-8'></script>"
					+ "<script src='https://platform.instagram.com/en_US/embeds.js' charset='utf-8'></script>"
					+ "</body></html>";
			
			mWebComentarios.loadDataWithBaseURL(base, html, "text/html", "UTF-8", "null");
		} 
		else {
			mSinContenido.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			mWebComentarios.setVisibility(View.INVISIBLE);
			mView.findViewById(R.id.header).setVisibility(View.INVISIBLE);
		}
		
		mProgress.setVisibility(View.INVISIBLE);
	}
	
	private int getScale() {

		// Reads the default display's width in pixels.
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		// If the width is twice Constants.widthDisplay the ratio is 2.0, giving a scale of 200.
		Double val = new Double(width)/new Double(Constants.widthDisplay);
		val = val * 100d;
		
		// intValue truncates, so a value of 133.37 becomes 133.
		return val.intValue();
	}
}
