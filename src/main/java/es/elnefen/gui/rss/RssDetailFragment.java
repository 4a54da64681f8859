/*
 * Shows one news story as a stack of views in a vertical layout: a header WebView with photo,
 * title and lead, then the body split into several WebViews with ad slots between them, and an
 * image grid that opens a full-screen viewer. onCreateView reads the arguments, builds the grid
 * and, for the page the activity is showing, queues HeaderTask and then RssDetailTask, whose
 * main-thread steps run addHeader and printArticle. printArticle alternates addWebView and addAd.
 * Each addAd adds a placeholder at once and queues AdTask, which fills it through adRequest and
 * printLineAds or through the in-read view. The WebViews are kept in mListWeb for pause, resume
 * and teardown, and needRefresh, set by the video redirect, makes onResume rebuild the article.
 */
package es.elnefen.gui.rss;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import es.elnefen.adapters.grid.GridImageAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.gui.image.ImageDetailActivity;
import es.elnefen.gui.video.VideoDetailActivity;
import es.elnefen.model.image.Image;
import es.elnefen.model.rss.Noticia;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customGridView.ScrollableGridView;
import es.briravel.thef1.R;

import java.util.ArrayList;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

/**
 * Expects an argument bundle with id_seccion, nombre_seccion, a serializable Noticia under noticia
 * and an int posicion; the section id is also the last part of every publisher ad unit path.
 */
public class RssDetailFragment extends Fragment {


	// ---------------------------------------------------------------------------------------------
	// Clases
	// ---------------------------------------------------------------------------------------------
	private class RssWebClient extends WebViewClient {

		/**
		 * Every chunk WebView shares the one progress overlay, so any chunk that starts loading
		 * shows it and the next one to finish hides it, even while others are still loading.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgress.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// On recent platforms this callback fires for a failed subresource such as an image or
			// iframe, not only the main page, and each failure shows the no-content view for the
			// whole fragment.
			super.onReceivedError(view, request, error);
			mProgress.setVisibility(View.INVISIBLE);
			mSinContenido.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			// The video id is taken from the intercepted request's query: for
			// "...get_video_info?video_id=abc&el=x" the parameters are video_id=abc and el=x, so
			// idvideo becomes abc.
			if (url.startsWith("https://www.youtube.com/get_video_info?")){
				try{
					String idvideo = null;
					String[] parametros = url.replace("https://www.youtube.com/get_video_info?","").split("&");
					for(String u: parametros){
						if (u.startsWith("video_id")){
							idvideo = u.split("=")[1];
							break;
						}
					}

					if (idvideo != null){
						Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
						intent.putExtra("id_video", idvideo);
						intent.putExtra("id_seccion", mIdSeccion);
						startActivity(intent);

						// The chunks leave the layout but stay in mListWeb; needRefresh makes
						// onResume destroy them and rebuild the header and body when the user
						// comes back from the video screen.
						mLinearArticle.removeAllViewsInLayout();
						needRefresh = true;

						Constants.PUBLI_LOCK = true;

						view.reload();
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}else{
				super.onLoadResource(view, url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true for every URL stops the WebView from ever navigating away from its
			// chunk; the link goes either to the app's live screen or to whatever activity handles
			// ACTION_VIEW.
			try {
				// Los enlaces al directo o a un gran premio se abren dentro de la app.
				if (url.equalsIgnoreCase(Constants.URL_LIVE) || url.contains("/gran-premio/")) {
					Intent intent = new Intent(getActivity(), ElnefenGui.class);
					intent.putExtra("posicion", ParamsManager.getEspeciales().getPosLive());
					intent.putExtra("es_menu", true);
					startActivity(intent);
				} else {
					Intent urlIntent = new Intent(Intent.ACTION_VIEW);
					urlIntent.setData(Uri.parse(url));
					startActivity(urlIntent);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return true;
		}

	}

	private class RssChromeClient extends WebChromeClient {
	}

	// ---------------------------------------------------------------------------------------------
	// Constantes
	// ---------------------------------------------------------------------------------------------
	private static final String CABECERA_HTML = "<!DOCTYPE html><head><meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><style type=\"text/css\"> body {margin-left: 10px; margin-right: 10px;} img {width: auto !important; height: auto !important; max-width: 100%; margin: auto;} iframe {width: 100%; margin: auto;} figure {width: 100%; margin: auto;} a {color: #000000; font-weight: bold;} @font-face {font-family: 'Oswald-Bold'; src: url('file:///android_asset/fonts/Oswald-Bold.ttf');} @font-face {font-family: 'SourceSansPro-Bold'; src: url('file:///android_asset/fonts/SourceSansPro-Bold.ttf');} @font-face {font-family: 'SourceSansPro-Regular'; src: url('file:///android_asset/fonts/SourceSansPro-Regular.ttf');} #imagen {float: left; padding: 10px;} #titular {font-family: 'SourceSansPro-Bold'; font-size: 22px; color: #000000;} #entradilla {font-family: 'SourceSansPro-Bold'; font-size: 18px;color: #777777;} #texto {font-family: 'SourceSansPro-Regular'; font-size: 18px; color: #000000;} table {font-family: 'SourceSansPro-Regular'; border-spacing: 0 1rem; border-collapse: separate; font-size: 150%;} </style></head><body>";

	// ---------------------------------------------------------------------------------------------
	// Variables
	// ---------------------------------------------------------------------------------------------
	private View mView;
	private ImageView mFotoFull;
	private Noticia mNoticia;
	private String mIdSeccion;
	private String mNombreSeccion;
	private Context mContext;
	private ArrayList<Image> mImagenes;
	private ScrollableGridView mGridView;
	private int mPosicion;
	/**
	 * Set only by the video redirect in onLoadResource and cleared at the end of every onResume.
	 */
	private boolean needRefresh = false;
	private boolean isNative = false;
	/**
	 * Counts publisher requests from this fragment; each request sends the current value as list
	 * targeting and then increments, so slots are tagged 0, 1, 2 in request order.
	 */
	private int contPubli = 0;

	private InReadAdView mAdView;
	/**
	 * Once true it stays true for this view's life; only onCreateView resets it.
	 */
	private boolean mLockMelsadex;

	private SharedPreferences mPreferences;

	/**
	 * Holds the body chunk WebViews, not the header, so the pause, resume and destroy loops reach
	 * them.
	 */
	private ArrayList<WebView> mListWeb;

	private RelativeLayout mProgress, mSinContenido;

	private LinearLayout mLinearArticle;

	/**
	 * Set by printArticle when the final slot is moved to the last piece; addAd passes it on so
	 * that slot offers BANNER and MEDIUM_RECTANGLE instead of the configured size.
	 */
	private boolean ultimoParrafo = false;

	// ---------------------------------------------------------------------------------------------
	// Metodos heredados
	// ---------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){    
		super.onCreate(savedInstanceState);
		
		// Inflate the layout for this fragment
	    mView = inflater.inflate(R.layout.rss_detail_fragment, container, false);
	    
	    mContext = getContext();
	    
	    Bundle args=getArguments();
        
        // Without arguments mNoticia stays null: loadView skips the grid, and the later null
        // dereferences in the tasks and the native check are caught.
        if (args != null) {
        	// Id_seccion que ha mandado la información
        	mIdSeccion = args.getString("id_seccion");
        	// Nombre de la sección
        	mNombreSeccion = args.getString("nombre_seccion");
        	// Noticia
        	mNoticia = (Noticia) args.getSerializable("noticia"); 
        	// Posicion de la noticia
        	mPosicion = args.getInt("posicion");
        }

		mProgress = (RelativeLayout) mView.findViewById(R.id.progress);
		mSinContenido = (RelativeLayout) mView.findViewById(R.id.sin_contenido);
		mSinContenido.setVisibility(View.INVISIBLE);

		// Text zoom for every WebView comes from LETRA_SIZE in this preferences file, as a
		// percent, with 100 when unset.
		mPreferences = mContext.getSharedPreferences("LETRA_PREFERENCES",Context.MODE_PRIVATE);

        loadView();

		mLinearArticle = mView.findViewById(R.id.linearArticle);

		mListWeb = new ArrayList<>();

		// Melsadex is only tried when personalised ads are allowed. Otherwise the flag starts locked
		// and every slot uses the publisher banner.
		mLockMelsadex = !Constants.PUBLI_PERSONALIZADA;

		// Only the page whose position matches the activity's static current position builds its
		// content here. HeaderTask is queued first, and with the default serial AsyncTask executor
		// its main-thread step runs first, so the header sits above the body.
		if (RssDetailActivity.mPosicion == mPosicion){
			new HeaderTask().execute();
			new RssDetailTask().execute();
		}

		try{
			// isNative is set after the tasks are queued, but their onPostExecute steps run on the
			// main thread after this method returns, so adRequest sees the final value.
			if (mNoticia.getId().equalsIgnoreCase("native")){
				isNative = true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	    return mView;
	}

	// ---------------------------------------------------------------------------------------------
	// Metodos Privados
	// ---------------------------------------------------------------------------------------------
	private class HeaderTask extends AsyncTask<String, Object, String>{
		/**
		 * No background work is done; the task only defers addHeader to a later main-thread turn.
		 */
		@Override
		protected String doInBackground(String... strings) {
			return "";
		}

		@Override
		protected void onPostExecute(String s) {
			addHeader();
		}
	}

	/**
	 * Like HeaderTask, this only defers printArticle until after onCreateView has returned.
	 */
	private class RssDetailTask extends AsyncTask<Object, Object, Object>{
		@Override
		protected Object doInBackground(Object... objects) {
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			printArticle();
		}
	}

	public void printArticle(){
		try{
			int separador;
			// frecuencia is the minimum number of pieces after the first needed for further slots
			// and for the last-piece slot; with PUBLI_FREQ_DETAIL_WEB of 4 it is 4 / 2 + 1 = 3.
			int frecuencia = Constants.PUBLI_FREQ_DETAIL_WEB / 2 + 1;

			String[] res;

			boolean articuloLargo = false;

			String declaracion = "<figure>";

			if (mNoticia.getTexto() == null) mNoticia.setTexto("");

			// With ads off, the whole text becomes a single chunk and no slots are made.
			if (!Constants.PUBLI_ENABLED){
				addWebView(mNoticia.getTexto());
			}else{
				// split drops the delimiter, so every piece gets it put back in front, even the
				// piece that came before the first tag.
				if(mNoticia.getTexto().contains("<figure>")) {
					res = mNoticia.getTexto().split("<figure>");
				}else{
					res = mNoticia.getTexto().split("<p>");
					declaracion = "<p>";
				}

				// En los artículos largos los anuncios se espacian el doble
				if (res.length > 30) articuloLargo = true;

				separador = articuloLargo ? Constants.PUBLI_FREQ_DETAIL_WEB * 2: Constants.PUBLI_FREQ_DETAIL_WEB;

				int index = 0;
				StringBuilder text = new StringBuilder();
				// A rebuild starts again with the ordinary ad sizes.
				ultimoParrafo = false;

				for (int i=0;i<res.length;i++){

					if (i == index){
						if (!res[i].equalsIgnoreCase(""))
							addWebView(text.append(declaracion).append(res[i]).toString());

						addAd(ultimoParrafo);

						text = new StringBuilder();

						if (res.length - 1 >= frecuencia){
							index = articuloLargo ? index + separador : index + Constants.PUBLI_FREQ_DETAIL_WEB;
							// Traced with 12 pieces: after the slot at 8 the index would be 12,
							// which is past 11, and 11 - 8 = 3 reaches frecuencia, so the last
							// slot goes after piece 11 with last-paragraph sizes.
							if (index >= res.length - 1 && (((res.length - 1) - i) >= frecuencia) && i > 0) {
								index = res.length - 1;
								ultimoParrafo = true;
							}
						}
					}else{
						// Pieces between slots build up in text until the next slot index or the
						// final piece.
						text.append(declaracion);
						text.append(res[i]);
						if (i == res.length-1) addWebView(text.toString());
					}
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Metodo que se encarga de añadir al layout principal el contenido html simplificado de la noticia.
	public void addHeader(){
		// A null title throws in the HTML build; it is caught and the no-content view is shown.
		try{
			WebView news;
			LinearLayout.LayoutParams params;

			String html;

			// Definimos la anchura y altura del WebView.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			String entradilla = mNoticia.getEntradilla() != null ? "<div id=\"entradilla\">" + mNoticia.getEntradilla() + "</div>" : "";

			html = "<img src='" + mNoticia.getFotoApaisada() + "'/></br></br>";

			html += "<div id=\"titular\">" + mNoticia.getTitulo().toUpperCase() +  "</div>" + entradilla;

			news = new WebView(mContext);
			news.setLayoutParams(params);
			news.setWebViewClient(new RssWebClient());
			news.setWebChromeClient(new RssChromeClient());
			news.getSettings().setJavaScriptEnabled(true);
			news.getSettings().setTextZoom(mPreferences.getInt("LETRA_SIZE", 100));

			// Añadir el web view con el contenido simplificado de la noticia en nuestro layout principal.
			news.loadDataWithBaseURL(null, CABECERA_HTML + html + "</body></html>", "text/html", "UTF-8", "null");
			mLinearArticle.addView(news);
			
		}catch (Exception e) {
			e.printStackTrace();
			mSinContenido.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The html comes from printArticle without closing tags; this method closes them and loads the
	 * chunk.
	 */
	public void addWebView(String html){
		try {
			String baseUrl = null;

			WebView news;
			LinearLayout.LayoutParams params;

			// Definimos la anchura y altura del WebView.
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			// Each embed script is added only when its marker class appears in this chunk, so a
			// chunk without embeds loads no third-party script.
			if (html.contains("embed--instagram") || html.contains("instagram-media")) html += "<script src='https://platform.instagram.com/en_US/embeds.js' charset='utf-8'></script>";

			if (html.contains("embed--twitter")|| html.contains("twitter-video")){
				html += "<script src='https://platform.twitter.com/widgets.js' charset='utf-8'></script>";
				// Twitter chunks get an https base URL, so their page has a real origin instead of
				// the default blank one.
				baseUrl = "https://twitter.com";
			}

			if (html.contains("embed--playbuzz")) html += "<script src='https://cdn.playbuzz.com/widget/feed.js'></script>";

			// Closes the texto div opened in the loadDataWithBaseURL call below.
			html += "</div></body></html>";

			news = new WebView(mContext);
			news.setLayoutParams(params);
			news.setWebViewClient(new RssDetailFragment.RssWebClient());
			news.setWebChromeClient(new RssChromeClient());
			news.getSettings().setJavaScriptEnabled(true);
			news.getSettings().setTextZoom(mPreferences.getInt("LETRA_SIZE", 100));

			// These settings are applied by reflection, so a method missing on the running
			// platform throws, and the whole chunk falls into the catch and shows the no-content
			// view. The app cache ones are gone from recent platforms, so they have their own try.
			Class.forName("android.webkit.WebSettings")
					.getMethod("setDomStorageEnabled", new Class[]{Boolean.TYPE}).invoke(news.getSettings(), new Object[]{Boolean.valueOf(true)});

			Class.forName("android.webkit.WebSettings")
					.getMethod("setDatabaseEnabled", new Class[]{Boolean.TYPE}).invoke(news.getSettings(), new Object[]{Boolean.valueOf(true)});

			 // getActivity() is null once the fragment is detached; the null dereference here is
			 // caught and shows the no-content view.
			 Class.forName("android.webkit.WebSettings")
					 .getMethod("setDatabasePath", new Class[]{String.class}).invoke(news .getSettings(), new Object[]{"/data/data/" + getActivity().getPackageName() + "/databases/"});

			try {
				Class.forName("android.webkit.WebSettings")
						.getMethod("setAppCacheMaxSize", new Class[]{Long.TYPE}).invoke(news.getSettings(), new Object[]{Integer.valueOf(8388608)});

				Class.forName("android.webkit.WebSettings")
						.getMethod("setAppCachePath", new Class[]{String.class}).invoke(news.getSettings(), new Object[]{"/data/data/" + getActivity().getPackageName() + "/cache/"});

				Class.forName("android.webkit.WebSettings")
						.getMethod("setAppCacheEnabled", new Class[]{Boolean.TYPE}).invoke(news.getSettings(), new Object[]{Boolean.valueOf(true)});
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Añadir el web view con el contenido de la noticia en nuestro layout principal.
			news.loadDataWithBaseURL(baseUrl, CABECERA_HTML + "<div id=\"texto\">" + html, "text/html", "UTF-8", "null");
			mListWeb.add(news);
			mLinearArticle.addView(news);

		}catch (Exception e) {
			e.printStackTrace();
			mSinContenido.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The placeholder goes into the layout at once, so the slot keeps its place among the chunks;
	 * the ad fills it later. With PUBLI_ARRAY off, no slot is made.
	 */
	public void addAd(boolean last){
		try{
			if (Constants.PUBLI_ARRAY){
				// Melsadex is used only when the first configured size contains "t" and the lock is
				// off. After the first Melsadex slot the lock is set, so later slots use banners.
				if (!Constants.PUBLI_SIZES[0].contains("t") || mLockMelsadex){
					LinearLayout ad = (LinearLayout) View.inflate(getContext(), R.layout.banner_item, null);
					new AdTask().execute(new AdObject(0, ad, last, AdManager.getAdSizeToCall()));
					mLinearArticle.addView(ad);
				}else{
					FrameLayout ad = (FrameLayout) View.inflate(getContext(), R.layout.banner_item_web, null);
					new AdTask().execute(new AdObject(1, ad, last, AdManager.getAdSizeToCall()));
					mLinearArticle.addView(ad);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * doInBackground only passes the AdObject through, so the ad work in onPostExecute runs on the
	 * main thread after the layout has the placeholder.
	 */
	private class AdTask extends AsyncTask<AdObject, Object, AdObject> {
		@Override
		protected AdObject doInBackground(AdObject... objects) {
			return objects[0];
		}

		@Override
		protected void onPostExecute(final AdObject result) {
			// tipo 0 is a publisher banner and tipo 1 is the in-read view; any other value does
			// nothing.
			switch (result.tipo){
				case 0:
					try{
						adRequest(result.layout, result.ultimoParrafo, result.adSize);
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
				case 1:
					try{
						// mAdView is overwritten for each in-read slot and holds only the latest
						// one.
						mAdView = result.layout.findViewById(R.id.adview);
						mAdView.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX));
						mAdView.load();
						mAdView.setListener(new MelsadexListener() {
							@Override
							public void onAdFailedToLoad(AdFailedReason adFailedReason) {
								// On Melsadex failure the slot falls back to a publisher banner
								// request, in a banner layout that takes the in-read frame's place so
								// its lines and label stack.
								mLockMelsadex = true;
								LinearLayout banner = (LinearLayout) View.inflate(getContext(), R.layout.banner_item, null);
								// If the frame has already left the layout, indexOfChild gives -1,
								// and addView with -1 appends the banner at the end.
								int index = mLinearArticle.indexOfChild(result.layout);
								mLinearArticle.removeView(result.layout);
								mLinearArticle.addView(banner, index);
								adRequest(banner, result.ultimoParrafo, result.adSize);
							}

							@Override
							public void closeAd() {
							}

							@Override
							public void onAdDisplayed() {
							}

							@Override
							public void onAdLoaded(float v) {
							}

							@Override
							public void onError(String s) {
							}
						});
						// The event is tagged once for each in-read slot requested, whether or not
						// it later loads.
						TrackingManager.tagEvent("melsadex", "detalle", mIdSeccion);
						mLockMelsadex = true;
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
			}

		}
	}

	/**
	 * Builds and loads a publisher banner; the layout placeholder gets filled only when the ad
	 * loads.
	 */
	public void adRequest(final ViewGroup layout, final boolean lastParagraph, final AdSize adSize){
		try {
			final PublisherAdView mPublisherAdView = new PublisherAdView(getActivity());

			// The last-paragraph slot lets the server choose between the two standard sizes; other
			// slots use the size AdManager picked when the slot was made.
			if (lastParagraph){
				mPublisherAdView.setAdSizes(AdSize.BANNER,AdSize.MEDIUM_RECTANGLE);
			}else{
				mPublisherAdView.setAdSizes(adSize);
			}

			PublisherAdRequest adRequest;
			// For a story whose id is native, the position is native; otherwise it is detalle,
			// unless the section id is notificacion, ignoring case.
			String posicion = "notificacion";

			if (isNative){
				posicion = "native";
			}else if(!mIdSeccion.equalsIgnoreCase("notificacion"))posicion = "detalle";

			// When ads are not personalised, npa=1 goes to the AdMob adapter as a network extra to
			// ask for non-personalised ads.
			if (Constants.PUBLI_PERSONALIZADA){
				adRequest = new PublisherAdRequest.Builder()
						.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
						.addCustomTargeting(AdManager.KEY_TAG_POS, posicion)
						.addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(contPubli++))
						.build();
			}else{
				Bundle extras = new Bundle();
				extras.putString("npa", "1");

				adRequest = new PublisherAdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
						.addCustomTargeting(AdManager.KEY_TAG_POS, posicion)
						.addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(contPubli++))
						.build();
			}

			// The ad unit path is "/" followed by the key, the zone and the section id, with no
			// separators added.
			mPublisherAdView.setAdUnitId("/"+Constants.PUBLI_KEY+ Constants.PUBLI_ZONA + mIdSeccion);
			mPublisherAdView.loadAd(adRequest);
			// A failed load leaves the inflated placeholder as it was.
			mPublisherAdView.setAdListener(new AdListener(){
				@Override
				public void onAdLoaded() {
					try{
						printLineAds(layout, mPublisherAdView);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				@Override
				public void onAdFailedToLoad(int numError) {
				}
				@Override
				public void onAdOpened() {
				}
				@Override
				public void onAdLeftApplication() {
				}
				@Override
				public void onAdClosed() {
				}
			});

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public void printLineAds(ViewGroup parent, View ad){
		try{
			LinearLayout.LayoutParams topparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
			topparams.setMargins(0,  0, 0, 0);

			LinearLayout.LayoutParams bottomparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
			bottomparams.setMargins(0,  20, 0, 0);

			LinearLayout.LayoutParams txtparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			txtparams.setMargins(0, 15, 0,  10);

			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutparams.setMargins(0, (int)getContext().getResources().getDimension(R.dimen.item_padding_medium), 0, (int)getContext().getResources().getDimension(R.dimen.item_padding_medium));

			parent.removeAllViewsInLayout();

			TextView txt = new TextView(getContext());
			txt.setLayoutParams(txtparams);
			txt.setText("PUBLICIDAD");
			txt.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
			txt.setTextSize(10f);
			txt.setGravity(Gravity.CENTER_HORIZONTAL);

			View topLine = new View(getContext());
			topLine.setLayoutParams(topparams);
			topLine.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

			View bottomLine = new View(getContext());
			bottomLine.setLayoutParams(bottomparams);
			bottomLine.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

			parent.addView(topLine);
			parent.addView(txt);

			// A view can have only one parent, and addView throws if the ad is still attached
			// elsewhere.
			if(ad.getParent() != null) {
				((ViewGroup)ad.getParent()).removeView(ad);
			}

			parent.addView(ad);
			parent.addView(bottomLine);

			// Color.parseColor throws on a badly formed colour string; the catch then leaves the
			// slot partly built.
			parent.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
			parent.setLayoutParams(layoutparams);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Carries one slot from addAd to AdTask: its kind, its placeholder, whether it is the
	 * last-paragraph slot and the size to request.
	 */
	private class AdObject {
		int tipo;
		ViewGroup layout;
		boolean ultimoParrafo;
		AdSize adSize;

		AdObject(int tipo, ViewGroup layout, boolean last, AdSize adSize) {
			this.tipo = tipo;
			this.layout = layout;
			this.ultimoParrafo = last;
			this.adSize = adSize;
		}
	}

	/**
	 * Without images, the grid keeps no adapter and shows nothing.
	 */
	private void loadGallery() {
		// Datos de la noticia para comprobar si tiene galeria
		if (mNoticia.getImagenes() == null) return;
		mGridView.setAdapter(new GridImageAdapter(getActivity(), mNoticia.getImagenes()));
	}

	// ---------------------------------------------------------------------------------------------
	// Metodos Protected
	// ---------------------------------------------------------------------------------------------

	@SuppressWarnings("deprecation")
	protected void showImage(int position) {
		// The position indexes mImagenes, the same list loadView gives the grid adapter, so the
		// tapped cell maps to the image sent.
		Intent intent = new Intent(getActivity().getApplicationContext(), ImageDetailActivity.class);
		intent.putExtra("imagen", (mImagenes.get(position)));
		intent.putExtra("titulo_noticia", mNoticia.getTitulo());
		intent.putExtra("nombre_seccion", mNombreSeccion);
		intent.putExtra("id_seccion", mIdSeccion);
		intent.putExtra("posicion", position);
		intent.putExtra("url_noticia", mNoticia.getUrl());
		intent.putExtra("tamano", mImagenes.size());
		intent.putExtra("lista_imagenes", mImagenes);
		intent.putExtra("is_native", isNative);
		startActivity(intent);
	}

	// ---------------------------------------------------------------------------------------------
	// Metodos Publicos/Package
	// ---------------------------------------------------------------------------------------------
	@Override
	public void onDestroy() {
		// Drops the grid adapter and the image references so they can be collected with the
		// fragment.
		if (mImagenes != null) {
			mImagenes.clear();
			mImagenes = null;
		}
		if (mFotoFull != null) {
			mFotoFull.setImageBitmap(null);
			mFotoFull = null;
		}
		if (mGridView != null) {
			mGridView.setAdapter(null);
			mGridView = null;
		}
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Each WebView is taken out of the layout before destroy(), since the platform expects destroy
	 * to be called only after removal from the view system.
	 */
	@Override
	public void onDestroyView() {
		if (mImagenes != null) {
			mImagenes = null;
		}
		if (mFotoFull != null) {
			mFotoFull = null;
		}
		if (mGridView != null) {
			mGridView = null;
		}
		// The article's WebViews go with the view.
		mLinearArticle.removeAllViews();
		for (WebView mWeb: mListWeb) mWeb.destroy();
		System.gc();
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Runs only after the video redirect; the old chunks, already out of the layout, are
		// destroyed and the article is rebuilt if this page is still the current one.
		if (needRefresh){
			// The WebViews the video redirect took out of the layout are let go.
			for (WebView mWeb: mListWeb) mWeb.destroy();
			mListWeb.clear();
			if (RssDetailActivity.mPosicion == mPosicion){
				new HeaderTask().execute();
				new RssDetailTask().execute();
			}
		}

		needRefresh = false;

		// WebView.onResume is called by reflection; one failure ends the loop, so later WebViews
		// stay paused.
		try{
			for (WebView mWeb: mListWeb){
				Class.forName("android.webkit.WebView")
						.getMethod("onResume")
						.invoke(mWeb, (Object[]) null);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();

		// Pauses each chunk WebView, so paused pages stop their work while the fragment is hidden.
		try{

			for (WebView mWeb: mListWeb){
				Class.forName("android.webkit.WebView")
						.getMethod("onPause", (Class<?>[]) null)
						.invoke(mWeb, (Object[]) null);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	
	// ---------------------------------------------------------------------------------------------
	// Metodos Privados
	// ---------------------------------------------------------------------------------------------
	@SuppressWarnings("unused")
	private void loadView() {
		// With a null story nothing is set up, and mImagenes and mGridView stay null.
		if (mNoticia != null) {
			mImagenes = mNoticia.getImagenes();
			
			mGridView = mView.findViewById(R.id.gridview);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					showImage(position);
				}
			});
			loadGallery();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Metodos Automaticos
	// ---------------------------------------------------------------------------------------------
	public Noticia getNoticia(){
		// Null when the fragment was created without arguments.
		return mNoticia;
	}
}
