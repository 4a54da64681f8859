/*
 * Renders one team's detail page inside the pager and adds an ad block to it. onCreateView reads
 * the team, section id and page index from the arguments and shows the progress view. It starts
 * EscuderiaTask only when this page's index equals the activity's shared position. That task's
 * onPostExecute calls pintarDatosEscuderia on the UI thread, which fills the views and calls
 * addAd. addAd inflates a placeholder and passes an AdObject through AdTask. AdTask either
 * requests an AdMob banner, which printLineAds frames once it loads, or one in-read ad that falls
 * back to AdMob on failure.
 */
package es.elnefen.gui.clasificacion;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import es.elnefen.ads.AdManager;
import es.elnefen.model.clasificacion.Escuderia;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.thef1.R;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

public class EscuderiasDetailFragment extends Fragment {

	private Escuderia mEscuderia;
	private ImageView mEscuderiaBandera;
	private TextView mEscuderiaNombre;
	private ImageView mEscuderiaImagen;
	private TextView mEscuderiaChasis;
	private TextView mEscuderiaMotor;
	private TextView mEscuderiaNeumaticos;
	private TextView mEscuderiaSede;
	private TextView mEscuderiaFundado;
	private TextView mEscuderiaAnoDebut;
	private TextView mEscuderiaGpDebut;
	private TextView mEscuderiaDirector;
	private TextView mEscuderiaJefeEquipo;
	private TextView mEscuderiaDirectorTecnico;
	private TextView mEscuderiaResponsableAerodinamica;
	private TextView mEscuderiaDisenadorJefe;
	private TextView mEscuderiaTitulosMundiales;
	private TextView mEscuderiaGpsDisputados;
	private TextView mEscuderiaVictorias;
	private TextView mEscuderiaPoles;
	private TextView mEscuderiaVueltasRapidas;
	private TextView mEscuderiaPuntos;
	private TextView mEscuderiaPuntosTemporada;
	private TextView mEscuderiaPiloto1;
	private TextView mEscuderiaPiloto2;
	/**
	 * Index of this page within the activity's pager. It is compared with
	 * EscuderiasDetailActivity.mPosicion.
	 */
	private int mPosicion;
	private LinearLayout mEscuderiaDatos;
	private RelativeLayout mProgress;
	private RelativeLayout mSinContenido;
	private String mIdSeccion;

	// Publicidad
	private boolean mLockMelsadex;
	/**
	 * Parent for every ad placeholder. Each addAd call appends a new child here.
	 */
	private LinearLayout mPubliContainer;
	
	// ------------------------------------------------------------------------------------------
	// #Métodos sobreescritos
	// ------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View rootView = inflater.inflate(R.layout.escuderias_detail_fragment, container, false);

		// Recogemos los argumentos del fragment
		Bundle args = getArguments();
		// Without arguments, mEscuderia stays null. pintarDatosEscuderia then fails at getNombre,
		// and the page shows the no-content view.
		if (args != null) {
			this.mIdSeccion = args.getString("id_seccion");
			this.mEscuderia = (Escuderia) args.getSerializable("escuderia");
			this.mPosicion = args.getInt("posicion");
		}

		// Starting state: progress shown, data and the no-content view hidden.
		// pintarDatosEscuderia switches between them.
		mProgress = ((RelativeLayout) rootView.findViewById(R.id.progress));
		mProgress.setVisibility(View.VISIBLE);

		mSinContenido = ((RelativeLayout) rootView.findViewById(R.id.sin_contenido));
		mSinContenido.setVisibility(View.INVISIBLE);
		mEscuderiaDatos = ((LinearLayout) rootView.findViewById(R.id.escuderia_datos));
		mEscuderiaDatos.setVisibility(View.INVISIBLE);

		mEscuderiaBandera = ((ImageView) rootView.findViewById(R.id.escuderia_bandera));
		mEscuderiaNombre = ((TextView) rootView.findViewById(R.id.escuderia_nombre));
		mEscuderiaPiloto1 = ((TextView) rootView.findViewById(R.id.escuderia_piloto1));
		mEscuderiaPiloto2 = ((TextView) rootView.findViewById(R.id.escuderia_piloto2));
		mEscuderiaImagen = ((ImageView) rootView.findViewById(R.id.escuderia_imagen));
		mEscuderiaChasis = ((TextView) rootView.findViewById(R.id.escuderia_chasis));
		mEscuderiaMotor = ((TextView) rootView.findViewById(R.id.escuderia_motor));
		mEscuderiaNeumaticos = ((TextView) rootView.findViewById(R.id.escuderia_neumaticos));
		mEscuderiaSede = ((TextView) rootView.findViewById(R.id.escuderia_sede));
		mEscuderiaFundado = ((TextView) rootView.findViewById(R.id.escuderia_fundado));
		mEscuderiaAnoDebut = ((TextView) rootView.findViewById(R.id.escuderia_anodebut));
		mEscuderiaGpDebut = ((TextView) rootView.findViewById(R.id.escuderia_gpdebut));
		mEscuderiaDirector = ((TextView) rootView.findViewById(R.id.escuderia_director));
		mEscuderiaJefeEquipo = ((TextView) rootView.findViewById(R.id.escuderia_jefeequipo));
		mEscuderiaDirectorTecnico = ((TextView) rootView.findViewById(R.id.escuderia_directortecnico));
		mEscuderiaResponsableAerodinamica = ((TextView) rootView.findViewById(R.id.escuderia_responsableaerodinamica));
		mEscuderiaDisenadorJefe = ((TextView) rootView.findViewById(R.id.escuderia_disenadorjefe));
		mEscuderiaTitulosMundiales = ((TextView) rootView.findViewById(R.id.escuderia_titulosmundiales));
		mEscuderiaGpsDisputados = ((TextView) rootView.findViewById(R.id.escuderia_gpsdisputados));
		mEscuderiaVictorias = ((TextView) rootView.findViewById(R.id.escuderia_victorias));
		mEscuderiaPoles = ((TextView) rootView.findViewById(R.id.escuderia_poles));
		mEscuderiaVueltasRapidas = ((TextView) rootView
				.findViewById(R.id.escuderia_vueltasrapidas));
		mEscuderiaPuntos = ((TextView) rootView
				.findViewById(R.id.escuderia_puntos));
		mEscuderiaPuntosTemporada = ((TextView) rootView
				.findViewById(R.id.escuderia_puntostemporada));

		mPubliContainer = (LinearLayout) rootView.findViewById(R.id.publiContainer);
		
		// This check is the only place the paint task starts. Pages created ahead of the current
		// one keep showing the progress view.
		if (EscuderiasDetailActivity.mPosicion == this.mPosicion) {
			(new EscuderiaTask()).execute();
		}

		return rootView;
	}

	/**
	 * Fills every field from mEscuderia and adds an ad. Any exception outside the two image loads
	 * hides the data and shows the no-content view.
	 */
	public void pintarDatosEscuderia() {

		try {
			// The data block is made visible first, so it is already shown while the fields are
			// filled and is hidden again by the catch on failure.
			mEscuderiaDatos.setVisibility(View.VISIBLE);

			try {
				// Image loads have their own try so that a bad image address does not throw away
				// the text fields.
				ImageLoader.getInstance().displayImage((this.mEscuderia).getBandera(), mEscuderiaBandera);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mEscuderiaNombre.setText(Html.fromHtml(mEscuderia.getNombre()
					.toUpperCase()));
			// At least two drivers are required. With a list of one, get(1) throws and the outer
			// catch shows the no-content view.
			mEscuderiaPiloto1.setText(Html.fromHtml(mEscuderia.getPilotos().get(0).getTitle()));
			mEscuderiaPiloto2.setText(Html.fromHtml(mEscuderia.getPilotos().get(1).getTitle()));
			try {
				ImageLoader.getInstance().displayImage((this.mEscuderia).getImagenOriginal(), mEscuderiaImagen);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Called before the remaining fields are set, so the ad placeholder is added even if a
			// later field throws.
			addAd();
			mEscuderiaChasis.setText(Html.fromHtml(mEscuderia.getChasis()));
			mEscuderiaMotor.setText(Html.fromHtml(mEscuderia.getMotor()));
			mEscuderiaNeumaticos.setText(Html.fromHtml(mEscuderia
					.getNeumatico()));
			mEscuderiaSede.setText(Html.fromHtml(mEscuderia.getSede()));
			mEscuderiaFundado.setText(Html.fromHtml(mEscuderia.getAnyoFundado()));
			mEscuderiaAnoDebut.setText(Html.fromHtml(mEscuderia.getAnyoDebut()));
			mEscuderiaGpDebut.setText(Html.fromHtml(mEscuderia.getGpDebut()));
			mEscuderiaDirector.setText(Html.fromHtml(mEscuderia.getDireccion()));
			mEscuderiaJefeEquipo.setText(Html.fromHtml(mEscuderia
					.getJefeEquipo()));
			mEscuderiaDirectorTecnico.setText(Html.fromHtml(mEscuderia
					.getDirectorTecnico()));
			mEscuderiaResponsableAerodinamica.setText(Html
					.fromHtml(mEscuderia.getResponsableAero()));
			mEscuderiaDisenadorJefe.setText(Html.fromHtml(mEscuderia
					.getDisenyadorJefe()));
			mEscuderiaTitulosMundiales.setText(Html.fromHtml(mEscuderia
					.getTitulosMundiales()));
			mEscuderiaGpsDisputados.setText(Html.fromHtml(mEscuderia
					.getGpDisputados()));
			mEscuderiaVictorias.setText(Html.fromHtml(mEscuderia.getVictorias()));
			mEscuderiaPoles.setText(Html.fromHtml(mEscuderia.getPoles()));
			mEscuderiaVueltasRapidas.setText(Html.fromHtml(mEscuderia
					.getVueltasRapidas()));
			mEscuderiaPuntos.setText(Html.fromHtml(mEscuderia.getPuntos()));
			mEscuderiaPuntosTemporada.setText(Html.fromHtml(mEscuderia
					.getPuntosTemporada()));

			// The progress view is hidden here only when every field was set without an exception.
			mProgress.setVisibility(View.INVISIBLE);

		} catch (Exception e) {

			e.printStackTrace();
			mEscuderiaDatos.setVisibility(View.INVISIBLE);
			mProgress.setVisibility(View.INVISIBLE);
			mSinContenido.setVisibility(View.VISIBLE);
		}
	}

	public Escuderia getEscuderia() {
		return mEscuderia;
	}
	
	// ------------------------------------------------------------------------------------------
	// #Publicidad
	// ------------------------------------------------------------------------------------------
	
	public void adRequest(final ViewGroup layout, AdSize adSize){

		try{

			// Builds one PublisherAdView per call. It is placed into layout only from onAdLoaded,
			// so a failed load leaves layout as it was inflated.
			final PublisherAdView mPublisherAdView = new PublisherAdView(getActivity());
			mPublisherAdView.setAdSizes(adSize);
			
			//PETICION
			PublisherAdRequest request;
			// Both branches send the same type and position targeting. Only the non-personalized
			// branch adds an AdMob extras bundle with "npa" set to "1".
			if(Constants.PUBLI_PERSONALIZADA){
				request = new	PublisherAdRequest.Builder()
									.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
									.addCustomTargeting(AdManager.KEY_TAG_POS, "detalle")
									.build();
			}else{ //Non Personalized Ads
				Bundle extras = new Bundle();
				extras.putString("npa", "1");
				request = new	PublisherAdRequest.Builder()
									.addNetworkExtrasBundle(AdMobAdapter.class, extras)
									.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
									.addCustomTargeting(AdManager.KEY_TAG_POS, "detalle")
									.build();
			}
		
			// The unit path is "/" followed by PUBLI_KEY, PUBLI_ZONA and the section id. For
			// section "mundial" it ends in "mundial".
			mPublisherAdView.setAdUnitId("/" + ( Constants.PUBLI_KEY + Constants.PUBLI_ZONA ) + mIdSeccion);
			mPublisherAdView.loadAd(request);
			
			mPublisherAdView.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {}
			    @Override
			    public void onAdFailedToLoad(int errorCode) {}
			    @Override
			    public void onAdLeftApplication() {}
			    @Override
			    public void onAdOpened() {}
				// onAdLoaded is the only callback that acts. It clears layout and frames the
				// loaded view in it.
				@Override
				public void onAdLoaded() {
					
					try {
						printLineAds(layout, mPublisherAdView);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Does nothing unless PUBLI_ARRAY is set. The placeholder is added to mPubliContainer at once,
	 * and AdTask fills it later on the UI thread.
	 */
	public void addAd() {

		try {
			if (Constants.PUBLI_ARRAY) {

				// Melsadex is used only when the first configured size contains "t" and no Melsadex
				// attempt has been made yet; once mLockMelsadex is set, later calls fall back to
				// AdMob.
				if (Constants.PUBLI_SIZES[0].contains("t") == false || mLockMelsadex) {
					// The AdMob placeholder is a LinearLayout, and printLineAds later rebuilds its
					// contents.
					final LinearLayout layout = (LinearLayout) View.inflate(getContext(), R.layout.banner_item, null);
					AdObject ad = new AdObject(AdObject.ADMOB,layout, AdManager.getAdSizeToCall());
					new AdTask().execute(ad);
					mPubliContainer.addView(layout);
				} else {
					FrameLayout layout = (FrameLayout) View.inflate(getContext(), R.layout.banner_item_web, null);
					AdObject ad = new AdObject(AdObject.MELSADEX,layout, AdManager.getAdSizeToCall());
					new AdTask().execute(ad);
					mPubliContainer.addView(layout);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	//AdMob
	public void printLineAds(ViewGroup layout, View view){
		// Replaces the contents of layout with a framed ad, in this order: top line, "PUBLICIDAD"
		// label, ad view, bottom line. Any exception is logged, and layout keeps whatever was
		// added before it.
		try{
			
			// Both lines are 2 pixels tall and full width. The bottom line sits 20 pixels below
			// the ad.
			LinearLayout.LayoutParams lineUp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
			lineUp.setMargins(0, 0, 0, 0);
			LinearLayout.LayoutParams lineDown = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
			lineDown.setMargins(0, 20, 0, 0);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			textParams.setMargins(0, 15, 0, 10);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// getDimension returns pixels as a float, and the cast truncates it for setMargins.
			layoutParams.setMargins(0, (int)getContext().getResources().getDimension(R.dimen.item_padding_medium), 0, (int)getContext().getResources().getDimension(R.dimen.item_padding_medium));

			// Clears the placeholder's inflated contents so that only the framed ad remains.
			layout.removeAllViewsInLayout();

			TextView text = new TextView(getContext());
			text.setLayoutParams(textParams);
			text.setText("PUBLICIDAD");
			text.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
			text.setTextSize(10);
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			
			View line1 = new View(getContext());
			line1.setLayoutParams(lineUp);
			line1.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

			View line2 = new View(getContext());
			line2.setLayoutParams(lineDown);
			line2.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));
			
			layout.addView(line1);
			layout.addView(text);					
			
			// A View can have only one parent, and addView throws if the ad view is still attached
			// elsewhere, so it is detached first.
			if(view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
			
			layout.addView(view);
			layout.addView(line2);
			layout.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
			layout.setLayoutParams(layoutParams);
			
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Holds the ad type, the target layout and the size for one ad request; tipo is either ADMOB
	 * or MELSADEX.
	 */
	private class AdObject {
		
		public static final int MELSADEX = 1;
		public static final int ADMOB = 0;
		
		int tipo;
		ViewGroup layout;
		AdSize adSize;
		
		AdObject(int tipo, ViewGroup layout, AdSize adSize){
			this.tipo = tipo;
			this.layout = layout;
			this.adSize = adSize;
		}
	}
	
	/**
	 * doInBackground hands its argument back unchanged. The task only moves the ad work to
	 * onPostExecute on the UI thread.
	 */
	private class AdTask extends AsyncTask<AdObject, Object, AdObject> {

		@Override
		protected void onPostExecute(final AdObject result) {
			
			// A tipo other than ADMOB or MELSADEX matches no case and does nothing.
			switch (result.tipo){
				case AdObject.ADMOB:
					
					//ADMOB
					try {
						adRequest(result.layout, result.adSize);
					} catch (Exception e) {
						e.printStackTrace();
					}
	
					break;
					
				case AdObject.MELSADEX:
					
					//MELSADEX
					try {
						// The in-read view is looked up inside the inflated banner_item_web frame,
						// not in the fragment's root view.
						InReadAdView inReadAdView = (InReadAdView) result.layout.findViewById(R.id.adview);
						// The Melsadex key must be a decimal integer; otherwise parseInt throws, the
						// catch logs it, and no fallback ad is requested.
						inReadAdView.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX));
						inReadAdView.load();
				        inReadAdView.setListener(new MelsadexListener() {
				            @Override
				            public void onAdFailedToLoad(AdFailedReason adFailedReason) {		            	
				            	// Falls back to an AdMob request, in a banner layout that takes the
				            	// in-read frame's place so the banner stacks, and blocks further
				            	// Melsadex attempts in this fragment.
				            	mLockMelsadex = true;
				            	LinearLayout banner = (LinearLayout) View.inflate(getContext(), R.layout.banner_item, null);
				            	// The in-read frame is removed and the new banner is appended to
				            	// the end of mPubliContainer.
				            	mPubliContainer.removeView(result.layout);
				            	mPubliContainer.addView(banner);
				            	adRequest(banner, result.adSize);
				            }

							@Override
							public void onError(String message) {}

							@Override
							public void closeAd() {}

							@Override
							public void onAdDisplayed() {}

							@Override
							public void onAdLoaded(float ratio) {}
						});
				        
				        // Logs the attempt as soon as the in-read load is started, before its
				        // result is known.
				        TrackingManager.tagEvent("melsadex", "detalle", mIdSeccion);
				        // Set right after the request, so only one Melsadex attempt is made per
				        // fragment, whether it loads or not.
				        mLockMelsadex = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
			}

		}

		@Override
		protected AdObject doInBackground(AdObject... params) {
			// Only the first AdObject is used. addAd always passes exactly one.
			return params[0];
		}

	}
	
    /**
     * doInBackground does no work. The task only defers pintarDatosEscuderia until after
     * onCreateView has returned its view.
     */
    private class EscuderiaTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPostExecute(Object result) {

			pintarDatosEscuderia();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return null;
		}
	}
}
