/*
 * Renders one driver's profile page inside the pager and places an advertisement block on it.
 * onCreateView reads the serialized Piloto, section id and index from its arguments, binds the
 * views with the data and no-content panels hidden and the progress shown. Only when its index
 * equals PilotosDetailActivity.mPosicion does it run PilotoTask, whose onPostExecute calls
 * pintarDatosPiloto on the main thread. pintarDatosPiloto fills the fields from HTML text and
 * calls addAd, which, when ads are enabled, queues an AdTask; AdTask either requests a publisher
 * banner through adRequest or loads an in-read view that falls back to a banner on failure.
 * printLineAds frames a loaded banner with separator lines and a title.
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
import es.elnefen.model.clasificacion.Piloto;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.thef1.R;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

public class PilotosDetailFragment extends Fragment
{
	private String mIdSeccion;
	private TextView mPilotoNombre, mPilotoEscuderia, mPilotoPaisNacimiento, mPilotoFechaNacimiento, mPilotoCiudadNacimiento, mPilotoPeso, mPilotoAltura, mPilotoDorsal, mPilotoAnoDebut, mPilotoGpDebut, mPilotoEquipoDebut, mPilotoTitulosMundiales ,mPilotoGpsDisputados ,mPilotoVictorias ,mPilotoPoles ,mPilotoVueltasRapidas ,mPilotoPuntos ,mPilotoPuntosTemporada, mPilotoDescripcion;
	private ImageView mPilotoBandera, mPilotoImagen;
	private int mPosicion;
	private Piloto mPiloto;
	private LinearLayout mPubliContainer, mPilotoDatos;
	private RelativeLayout mProgress, mSinContenido;
	/**
	 * Per fragment instance: false until an in-read ad has been attempted here, then true for the
	 * rest of this fragment's life.
	 */
	private boolean mLockMelsadex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.pilotos_detail_fragment, container, false);
		
		Bundle args = getArguments();

		// With no arguments mPiloto stays null, so pintarDatosPiloto throws on its first getter
		// and shows the no-content panel instead.
		if (args != null)
		{
			mIdSeccion   = args.getString("id_seccion");
			mPiloto      = (Piloto) args.getSerializable("piloto");
			mPosicion    = args.getInt("posicion");
		}

		// Initial state: progress visible, data and no-content panels hidden; pintarDatosPiloto
		// switches to data or to no-content.
		mProgress = (RelativeLayout) rootView.findViewById(R.id.progress);
		mProgress.setVisibility(View.VISIBLE);

		mSinContenido = (RelativeLayout) rootView.findViewById(R.id.sin_contenido);
		mSinContenido.setVisibility(View.INVISIBLE);

		mPilotoDatos = (LinearLayout) rootView.findViewById(R.id.piloto_datos);
		mPilotoDatos.setVisibility(View.INVISIBLE);

		mPilotoBandera        = (ImageView) rootView.findViewById(R.id.piloto_bandera);
		mPilotoNombre         = (TextView)  rootView.findViewById(R.id.piloto_nombre);
		mPilotoEscuderia      = (TextView)  rootView.findViewById(R.id.piloto_escuderia);
		mPilotoImagen         = (ImageView) rootView.findViewById(R.id.piloto_imagen);
		mPilotoPaisNacimiento = (TextView)  rootView.findViewById(R.id.piloto_paisnacimiento);
		mPilotoFechaNacimiento= (TextView)  rootView.findViewById(R.id.piloto_fechanacimiento);
		mPilotoCiudadNacimiento=(TextView)  rootView.findViewById(R.id.piloto_ciudadnacimiento);
		mPilotoPeso           = (TextView)  rootView.findViewById(R.id.piloto_peso);
		mPilotoAltura         = (TextView)  rootView.findViewById(R.id.piloto_altura);
		mPilotoDorsal         = (TextView)  rootView.findViewById(R.id.piloto_dorsal);
		mPilotoAnoDebut       = (TextView)  rootView.findViewById(R.id.piloto_anodebut);
		mPilotoGpDebut        = (TextView)  rootView.findViewById(R.id.piloto_gpdebut);
		mPilotoEquipoDebut    = (TextView)  rootView.findViewById(R.id.piloto_equipodebut);
		mPilotoTitulosMundiales=(TextView)  rootView.findViewById(R.id.piloto_titulosmundiales);
		mPilotoGpsDisputados  = (TextView)  rootView.findViewById(R.id.piloto_gpsdisputados);
		mPilotoVictorias      = (TextView)  rootView.findViewById(R.id.piloto_victorias);
		mPilotoPoles          = (TextView)  rootView.findViewById(R.id.piloto_poles);
		mPilotoVueltasRapidas = (TextView)  rootView.findViewById(R.id.piloto_vueltasrapidas);
		mPilotoPuntos         = (TextView)  rootView.findViewById(R.id.piloto_puntos);
		mPilotoPuntosTemporada= (TextView)  rootView.findViewById(R.id.piloto_puntostemporada);
		mPilotoDescripcion    = (TextView)  rootView.findViewById(R.id.piloto_descripcion);

		// addAd appends a new ad layout here on each call, so repeated calls stack several blocks.
		mPubliContainer       = (LinearLayout) rootView.findViewById(R.id.publiContainer);

		// Only the currently selected page loads its data right away
		if (PilotosDetailActivity.mPosicion == mPosicion)
			new PilotoTask().execute();

		return rootView;
	}

	/**
	 * Does no background work and returns null; it only defers pintarDatosPiloto to a later
	 * main-thread callback.
	 */
	private class PilotoTask extends AsyncTask<Object, Object, Object>
	{

		@Override
		protected Object doInBackground(Object... params)
		{
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			pintarDatosPiloto();
		}

	}

	/**
	 * Public, so it can also be invoked from outside this fragment. Image loads are wrapped
	 * separately so a bad URL leaves that image empty without aborting; any other exception hides
	 * the data, stops the progress and shows the no-content panel.
	 */
	public void pintarDatosPiloto()
	{
		try
		{
			mPilotoDatos.setVisibility(View.VISIBLE);

			try {
				ImageLoader.getInstance().displayImage(mPiloto.getBandera(), mPilotoBandera);
			}
			catch (Exception e) { e.printStackTrace(); }

			mPilotoNombre.setText(Html.fromHtml(mPiloto.getNombre().toUpperCase()));
			mPilotoEscuderia.setText(Html.fromHtml(mPiloto.getEquipo()));

			try {
				ImageLoader.getInstance().displayImage(mPiloto.getImagenApaisada(), mPilotoImagen);
			}
			catch (Exception e) { e.printStackTrace(); }

			// Called before the remaining fields, so the ad is queued even if a later field throws
			// and the page switches to no-content.
			addAd();

			mPilotoPaisNacimiento.setText(Html.fromHtml(mPiloto.getPaisNacimiento()));
			mPilotoFechaNacimiento.setText(Html.fromHtml(mPiloto.getNacimiento()));
			mPilotoCiudadNacimiento.setText(Html.fromHtml(mPiloto.getCiudad()));
			mPilotoPeso.setText(Html.fromHtml(mPiloto.getPeso()));
			mPilotoAltura.setText(Html.fromHtml(mPiloto.getAltura()));
			mPilotoDorsal.setText(Html.fromHtml(mPiloto.getDorsal()));
			mPilotoAnoDebut.setText(Html.fromHtml(mPiloto.getAnyoDebut()));
			mPilotoGpDebut.setText(Html.fromHtml(mPiloto.getGpDebut()));
			mPilotoEquipoDebut.setText(Html.fromHtml(mPiloto.getEquipoDebut()));
			mPilotoTitulosMundiales.setText(Html.fromHtml(mPiloto.getTitulos()));
			mPilotoGpsDisputados.setText(Html.fromHtml(mPiloto.getGpDisputados()));
			mPilotoVictorias.setText(Html.fromHtml(mPiloto.getVictorias()));
			mPilotoPoles.setText(Html.fromHtml(mPiloto.getPoles()));
			mPilotoVueltasRapidas.setText(Html.fromHtml(mPiloto.getVueltasRapidas()));
			mPilotoPuntos.setText(Html.fromHtml(mPiloto.getPuntos()));
			mPilotoPuntosTemporada.setText(Html.fromHtml(mPiloto.getPuntosTemporada()));

			mPilotoDescripcion.setText(Html.fromHtml(mPiloto.getDescription()));

			// Hidden only after every field was set; the catch below hides it on failure.
			mProgress.setVisibility(View.INVISIBLE);
		}
		catch (Exception e)
		{
			e.printStackTrace();

			mPilotoDatos.setVisibility(View.INVISIBLE);

			mProgress.setVisibility(View.INVISIBLE);

			mSinContenido.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds a publisher banner of the given size for this section and, only once it has loaded,
	 * hands it to printLineAds to place inside layout; if loading fails, layout keeps its inflated
	 * content.
	 */
	public void adRequest(final ViewGroup layout, AdSize adSize)
	{
		try
		{
			PublisherAdView mPublisherAdView = new PublisherAdView(getActivity());
			mPublisherAdView.setAdSizes(adSize);

			PublisherAdRequest adRequest = null;

			// Both branches send the same type and position targeting; the non-personalized branch
			// also passes the AdMob network extra "npa" = "1", which requests non-personalized
			// ads.
			if (Constants.PUBLI_PERSONALIZADA)
				adRequest = new PublisherAdRequest.Builder()
						.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
						.addCustomTargeting(AdManager.KEY_TAG_POS, "detalle")
						.build();
			else
			{
				Bundle extras = new Bundle();
				extras.putString("npa", "1");

				adRequest = new PublisherAdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
						.addCustomTargeting(AdManager.KEY_TAG_POS, "detalle")
						.build();
			}

			// The unit id is "/" followed by key, zone and section id concatenated without
			// separators, e.g. section "abc" ends the id with "...abc".
			mPublisherAdView.setAdUnitId("/" + Constants.PUBLI_KEY + Constants.PUBLI_ZONA + mIdSeccion);
			// loadAd returns before the ad arrives, so the listener attached next still receives
			// the result callbacks.
			mPublisherAdView.loadAd(adRequest);

			mPublisherAdView.setAdListener(new AdListener()
			{
				@Override
				public void onAdClosed()
				{
				}

				@Override
				public void onAdFailedToLoad(int errorCode)
				{
				}

				@Override
				public void onAdLeftApplication()
				{
				}

				@Override
				public void onAdOpened()
				{
				}

				@Override
				public void onAdLoaded()
				{
					try
					{
						printLineAds(layout, mPublisherAdView);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Chooses in-read (tipo 1) or banner (tipo 0) from the first entry of PUBLI_SIZES and the
	 * lock, and does nothing when PUBLI_ARRAY is false.
	 */
	public void addAd()
	{
		try
		{
			if (Constants.PUBLI_ARRAY)
			{
				// The in-read format is tried only while mLockMelsadex is false. Once it has been
				// tried in this fragment, later calls fall back to a regular banner.
				if (Constants.PUBLI_SIZES[0].contains("t") && !mLockMelsadex)
				{
					FrameLayout adLayout    = (FrameLayout) View.inflate(getContext(), R.layout.banner_item_web, null);

					// The task's onPostExecute runs on a later main-thread pass, after the addView
					// below, so the frame is already in the container when the ad starts loading.
					new AdTask().execute(new AdObject(1, adLayout, AdManager.getAdSizeToCall()));

					mPubliContainer.addView(adLayout);
				}
				else
				{
					LinearLayout adLayout = (LinearLayout) View.inflate(getContext(), R.layout.banner_item, null);

					new AdTask().execute(new AdObject(0, adLayout, AdManager.getAdSizeToCall()));

					mPubliContainer.addView(adLayout);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * doInBackground returns its argument unchanged; all view work happens in onPostExecute on the
	 * main thread.
	 */
	private class AdTask extends AsyncTask<AdObject, Object, AdObject>
	{
		@Override
		protected AdObject doInBackground(AdObject... adObjects)
		{
			return adObjects[0];
		}

		@Override
		protected void onPostExecute(final AdObject result)
		{
			// 0 requests a publisher banner, 1 loads the in-read view; any other value does
			// nothing.
			switch (result.tipo)
			{
				case 0:
					try
					{
						adRequest(result.layout, result.adSize);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;

				case 1 : try
				{
					InReadAdView inReadAdView = (InReadAdView) result.layout.findViewById(R.id.adview); // Find InReadView from the inflated layout
					// A non-numeric key throws NumberFormatException, caught below before the lock
					// is set, so the next addAd in this fragment tries in-read again.
					inReadAdView.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX)); // Set the Melsadex placement id
					inReadAdView.load(); // Load the ad

					inReadAdView.setListener(new MelsadexListener() {
						@Override
						public void onAdDisplayed() {
						}

						@Override
						public void onAdLoaded(float v) {
						}

						@Override
						public void onError(String s) {
						}

						@Override
						public void onAdFailedToLoad(AdFailedReason adFailedReason) {
							// If the in-read ad fails, a standard banner is requested into a
							// banner layout that takes the in-read frame's place, so that
							// printLineAds stacks its lines, title and banner.
							mLockMelsadex = true;
							LinearLayout banner = (LinearLayout) View.inflate(getContext(), R.layout.banner_item, null);
							// Swaps the failed in-read frame out of the container so only the
							// replacement banner remains.
							mPubliContainer.removeView(result.layout);
							mPubliContainer.addView(banner);
							adRequest(banner, result.adSize);

						}

						@Override
						public void closeAd() {
						}
					});

					// Logged each time an in-read load is started, before its outcome is known.
					TrackingManager.tagEvent("melsadex", "detalle", mIdSeccion);

					// Set whatever the load's result, which sends later addAd calls in this
					// fragment to the banner path.
					mLockMelsadex = true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Carries the ad type, its target layout and the size through AdTask to onPostExecute.
	 */
	private class AdObject
	{
		int tipo;
		ViewGroup layout;
		AdSize adSize;

		AdObject(int tipo, ViewGroup layout, AdSize adSize)
		{
			this.tipo   = tipo;
			this.layout = layout;
			this.adSize = adSize;
		}
	}

	/**
	 * Rebuilds layout as top line (2 px), centred title, ad view and bottom line (2 px, 20 px top
	 * margin), then sets the background and vertical margins from item_padding_medium.
	 */
	public void printLineAds(ViewGroup layout, View publisherAdView)
	{
		try
		{
			LinearLayout.LayoutParams upLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
			upLineParams.setMargins(0, 0, 0, 0);

			LinearLayout.LayoutParams downLineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
			downLineParams.setMargins(0, 20, 0, 0);

			LinearLayout.LayoutParams publiParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			publiParams.setMargins(0, 15, 0, 10);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(0, (int) getContext().getResources().getDimension(R.dimen.item_padding_medium), 0, (int) getContext().getResources().getDimension(R.dimen.item_padding_medium));

			// Drops the inflated placeholder contents so the framed ad replaces them rather than
			// stacking below.
			layout.removeAllViewsInLayout();

			TextView publiTitle = new TextView(getContext());
			publiTitle.setLayoutParams(publiParams);
			publiTitle.setText("PUBLICIDAD");
			// A malformed color string throws IllegalArgumentException, caught below, leaving
			// layout already emptied and the ad not added.
			publiTitle.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
			publiTitle.setTextSize(10);
			publiTitle.setGravity(Gravity.CENTER_HORIZONTAL);

			View upLine = new View(getContext());
			upLine.setLayoutParams(upLineParams);
			upLine.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

			View downLine = new View(getContext());
			downLine.setLayoutParams(downLineParams);
			downLine.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

			layout.addView(upLine);
			layout.addView(publiTitle);

			// A view can have only one parent, so the ad view is detached from any previous one
			// before being added here.
			if (publisherAdView.getParent() != null)
				((ViewGroup) publisherAdView.getParent()).removeView(publisherAdView);

			layout.addView(publisherAdView);
			layout.addView(downLine);

			layout.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
			layout.setLayoutParams(layoutParams);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the driver deserialized from the arguments, or null before onCreateView has run or
	 * when there were no arguments.
	 */
	public Piloto getPiloto()
	{
		return mPiloto;
	}
}
