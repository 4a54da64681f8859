/*
 * Shows one grand prix's circuit sheet from the serialized GPremio in the arguments: flag, photo,
 * dates, track figures and lap and pole records, plus one advert block. cargaCircuito fills the
 * views and calls addAd, which inflates either a Melsadex in-read frame or a banner layout into
 * mPubliContainer and hands it to AdTask. A failed Melsadex load swaps the frame for a banner
 * layout and requests an Ad Manager banner through adRequest. printLineAds wraps each loaded
 * banner with lines and a label. mLockMelsadex steers later addAd calls to the banner path.
 */
package es.elnefen.gui.calendario;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.elnefen.ads.AdManager;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.model.calendario.GPremio;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.thef1.R;

import java.text.SimpleDateFormat;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

public class CircuitoFragment extends Fragment {

	/**
	 * Read from the "gp" argument; every getter call in cargaCircuito reads it.
	 */
	private GPremio     mGranPremio;
	private String 		mIdSeccion;
	/**
	 * Page index compared with GPremioDetailActivity.mPosicion to decide whether this page loads
	 * on creation.
	 */
	private int			mPosicion;
	/**
	 * Receives each ad layout that addAd inflates; a failed Melsadex load replaces its frame here
	 * with a banner layout.
	 */
	private LinearLayout mPubliContainer;
    private View 		mView;
    /**
     * Starts false and is set true once a Melsadex request is made or fails, after which addAd
     * takes the banner branch.
     */
    private boolean		mLockMelsadex;
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mView = inflater.inflate(R.layout.circuito_fragment, container, false);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			mIdSeccion = bundle.getString("id_seccion");
			mPosicion = bundle.getInt("posicion");
            mGranPremio = (GPremio) bundle.getSerializable("gp");
        }

        mPubliContainer = (LinearLayout) mView.findViewById(R.id.publiContainer);

        //Llamada para cargar el contenido del CircuitoFragment tras el inicializado
        if(mIdSeccion.equalsIgnoreCase("gplive")){
            if(ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mIdSeccion)) cargaCircuito();
        }else{
            if(GPremioDetailActivity.mPosicion == mPosicion) cargaCircuito();
        }
        return mView;
	}

    public void cargaCircuito(){
        try{
            // Each image load has its own try, so a missing flag or photo does not stop the text
            // fields.
            ImageLoader.getInstance().displayImage(mGranPremio.getBanderaOriginal(), (ImageView) mView.findViewById(R.id.circuito_bandera));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try{
            ((TextView)mView.findViewById(R.id.circuito_nombre)).setText(mGranPremio.getTitle());
            ((TextView)mView.findViewById(R.id.circuito_sede)).setText(mGranPremio.getCiudad());

            // If a date fails to format, its side stays empty; a missing end date leaves the start
            // date followed by a lone hyphen.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            String fecha = "";
            String fecha2 = "";
            try{
                fecha = formatter.format(mGranPremio.getFechaInicio());
            }catch (Exception e){e.printStackTrace();}
            try{
                fecha2 = formatter.format(mGranPremio.getFechaFin());
            }catch (Exception e){e.printStackTrace();}
            ((TextView)mView.findViewById(R.id.circuito_fecha)).setText(fecha+"-"+fecha2);

            try{
                ImageLoader.getInstance().displayImage(mGranPremio.getImagenOriginal(), (ImageView) mView.findViewById(R.id.circuito_imagen));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The ad block goes between the photo and the statistics; every call to cargaCircuito
            // adds another block to mPubliContainer.
            addAd();

            ((TextView)mView.findViewById(R.id.circuito_pais)).setText(mGranPremio.getPais());
            ((TextView)mView.findViewById(R.id.circuito_ciudad)).setText(mGranPremio.getCiudad());
            ((TextView)mView.findViewById(R.id.circuito_km)).setText(mGranPremio.getKm());
            ((TextView)mView.findViewById(R.id.circuito_curvas)).setText(mGranPremio.getCurvas());
            ((TextView)mView.findViewById(R.id.circuito_vueltas)).setText(mGranPremio.getVueltas());
            ((TextView)mView.findViewById(R.id.circuito_gpsorganizados)).setText(mGranPremio.getGpOrganizados());

            ((TextView)mView.findViewById(R.id.circuito_recordpolepiloto)).setText(mGranPremio.getRecordPolePiloto());
            ((TextView)mView.findViewById(R.id.circuito_recordpoletiempo)).setText(mGranPremio.getRecordPoleTiempo());
            ((TextView)mView.findViewById(R.id.circuito_recordpoleano)).setText(mGranPremio.getRecordPoleAno());
            ((TextView)mView.findViewById(R.id.circuito_recordpoleequipo)).setText(mGranPremio.getRecordPoleEquipo());

            ((TextView)mView.findViewById(R.id.circuito_recordvueltapiloto)).setText(mGranPremio.getRecordVueltaPiloto());
            ((TextView)mView.findViewById(R.id.circuito_recordvueltatiempo)).setText(mGranPremio.getRecordVueltaTiempo());
            ((TextView)mView.findViewById(R.id.circuito_recordvueltaano)).setText(mGranPremio.getRecordVueltaAno());
            ((TextView)mView.findViewById(R.id.circuito_recordvueltaequipo)).setText(mGranPremio.getRecordVueltaEquipo());

            ((TextView)mView.findViewById(R.id.circuito_recordultimapiloto)).setText(mGranPremio.getRecordUltimaPiloto());
            ((TextView)mView.findViewById(R.id.circuito_recordultimatiempo)).setText(mGranPremio.getRecordUltimaTiempo());
            ((TextView)mView.findViewById(R.id.circuito_recordultimaano)).setText(mGranPremio.getRecordUltimaAno());
            ((TextView)mView.findViewById(R.id.circuito_recordultimaequipo)).setText(mGranPremio.getRecordUltimaEquipo());

            ((TextView)mView.findViewById(R.id.circuito_recordultimapolepiloto)).setText(mGranPremio.getRecordUltimaPolePiloto());
            ((TextView)mView.findViewById(R.id.circuito_recordultimapoletiempo)).setText(mGranPremio.getRecordUltimaPoleTiempo());
            ((TextView)mView.findViewById(R.id.circuito_recordultimapoleano)).setText(mGranPremio.getRecordUltimaPoleAno());
            ((TextView)mView.findViewById(R.id.circuito_recordultimapoleequipo)).setText(mGranPremio.getRecordUltimaPoleEquipo());
        } catch (Exception e) {
            // An exception from any setter before addAd also skips the ad block and all later
            // fields.
            e.printStackTrace();
        }
    }

	/**
	 * doInBackground returns its argument unchanged, so the task only moves ad setup into
	 * onPostExecute on the UI thread, where views may be touched.
	 */
	private class AdTask extends AsyncTask<AdObject, Object, AdObject> {

		@Override
		protected AdObject doInBackground(AdObject... params) {
			return params[0];
		}

		@Override
		protected void onPostExecute(final AdObject result) {

			// Only the two AdObject types are handled; any other tipo does nothing.
			switch (result.tipo) {
				case AdObject.ADMOB :
                    try {
                        adRequest(result.layout, result.adSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
					break;
				case AdObject.MELSADEX :
					try {
						// The in-read view comes from the banner_item_web frame inflated in addAd.
						// A non-numeric PUBLI_KEY_MELSADEX makes parseInt throw; the catch then
						// leaves the frame empty, unlocked and untracked.
						InReadAdView view = (InReadAdView)result.layout.findViewById(R.id.adview);
						view.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX));
                        view.load();

						view.setListener(new MelsadexListener() {
								@Override
                                public void onAdDisplayed() {}
								@Override
                                public void onAdLoaded(float ratio) {}
								@Override
                                public void onAdFailedToLoad(AdFailedReason reason) {
									// A failed Melsadex load locks Melsadex for this fragment and falls
									// back to a regular banner, in a banner layout that takes the place of
									// the in-read frame so its lines and label stack.
									mLockMelsadex = true;
                                    LinearLayout banner = (LinearLayout) View.inflate(getContext(), R.layout.banner_item, null);
                                    mPubliContainer.removeView(result.layout);
                                    mPubliContainer.addView(banner);
                                    // The fallback banner reuses the AdSize chosen in addAd.
                                    adRequest(banner, result.adSize);
                                }
								@Override
                                public void onError(String s) {}
								@Override
                                public void closeAd() {}
							});

                        // The tracking event and the lock run right after the request, before any
                        // load result arrives.
                        TrackingManager.tagEvent("melsadex", "detalle", mIdSeccion);
                        mLockMelsadex = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
	
	/**
	 * Pairs the ad kind with its inflated container and size so AdTask can build the matching ad.
	 */
	private class AdObject {

		/**
		 * ADMOB goes straight to adRequest, while MELSADEX tries the in-read view first.
		 */
		static final int ADMOB = 0, MELSADEX = 1;
		
		int tipo;
		ViewGroup layout;
		AdSize adSize;
		
		AdObject(int tipo, ViewGroup layout, AdSize adSize) {
			this.tipo = tipo;
			this.layout = layout;
			this.adSize = adSize;
		}
	}
		
	/**
	 * Loads a new PublisherAdView sized adSize with type "int" and position "detalle" targeting.
	 * layout receives the view only when onAdLoaded fires.
	 */
	public void adRequest(final ViewGroup layout, final AdSize adSize) {

		try{
			final PublisherAdView mPublisherAdView = new PublisherAdView(getActivity());
			mPublisherAdView.setAdSizes(adSize);
			PublisherAdRequest adRequest;

			if (Constants.PUBLI_PERSONALIZADA) {
				adRequest = new PublisherAdRequest.Builder()
						.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int").addCustomTargeting(AdManager.KEY_TAG_POS, "detalle").build();
			} else {
				Bundle extras = new Bundle();
				// Setting npa to 1 in the AdMob extras asks for non-personalised ads when
				// PUBLI_PERSONALIZADA is off.
				extras.putString("npa", "1");
				adRequest = new PublisherAdRequest.Builder()
						.addNetworkExtrasBundle(AdMobAdapter.class, extras)
						.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
						.addCustomTargeting(AdManager.KEY_TAG_POS, "detalle")
						.build();
			}

			// The unit id is a slash followed by PUBLI_KEY, PUBLI_ZONA and the section id, joined
			// with no separators.
			mPublisherAdView.setAdUnitId("/"+Constants.PUBLI_KEY+Constants.PUBLI_ZONA+mIdSeccion);
			mPublisherAdView.loadAd(adRequest);
			mPublisherAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					try{
						printLineAds(layout, mPublisherAdView);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void onAdClosed() {}

				// A failed banner leaves layout as it was inflated, with nothing added.
				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				@Override
				public void onAdLeftApplication() {}
				@Override
				public void onAdOpened() {}
			});

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The layout joins mPubliContainer right after the task starts, and AdTask fills it later on
	 * the UI thread. An empty PUBLI_SIZES array or a null first entry throws, and the catch adds
	 * no block.
	 */
	public void addAd() {
		try{
            if (Constants.PUBLI_ARRAY) {
                // Only the first configured size decides between Melsadex and a regular banner; with
                // PUBLI_ARRAY false no ad is added.
                if (Constants.PUBLI_SIZES[0].contains("t") && !mLockMelsadex) {
                    FrameLayout layout = (FrameLayout) View.inflate(getContext(), R.layout.banner_item_web, null);
                    new AdTask().execute(new AdObject(AdObject.MELSADEX, layout, AdManager.getAdSizeToCall()));
                    mPubliContainer.addView(layout);
                } else {
                    LinearLayout layout = (LinearLayout) View.inflate(getContext(), R.layout.banner_item, null);
                    new AdTask().execute(new AdObject(AdObject.ADMOB, layout, AdManager.getAdSizeToCall()));
                    mPubliContainer.addView(layout);
                }
            }
        }catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void printLineAds(final ViewGroup layout, View view) {

		try{
            // The lines are 2 pixels high, and the bottom one sits 20 pixels below the ad.
            final LinearLayout.LayoutParams topLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
            topLineParams.setMargins(0, 0, 0, 0);

            final LinearLayout.LayoutParams bottomLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
            bottomLineParams.setMargins(0, 20, 0, 0);

            final LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            txtParams.setMargins(0, 15, 0, 10);

			final LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Margins above and below the block use the item_padding_medium dimension cut to whole
			// pixels.
			adParams.setMargins(0, (int) getContext().getResources().getDimension(R.dimen.item_padding_medium), 0, (int) getContext().getResources().getDimension(R.dimen.item_padding_medium));

			// Clearing first removes whatever the inflated layout held, so only the views built
			// here remain.
			layout.removeAllViewsInLayout();

			TextView tv = new TextView(getContext());
			tv.setLayoutParams(txtParams);
			tv.setText("PUBLICIDAD");
			// Color.parseColor throws on an invalid string; because the layout is already cleared,
			// a bad colour leaves the block empty or partly built.
			tv.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
            tv.setTextSize(10);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
	        
			View topLineView = new View(getContext());
	        topLineView.setLayoutParams(topLineParams);
	        topLineView.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));
			
			View bottomLineView = new View(getContext());
	        bottomLineView.setLayoutParams(bottomLineParams);
	        bottomLineView.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));
	        
			layout.addView(topLineView);
			layout.addView(tv);
			
			// A View can have only one parent, so the ad view is detached before being added here.
			if(view.getParent() != null){
				ViewGroup parent = (ViewGroup)view.getParent();
				parent.removeView(view);
			}
			layout.addView(view);
			layout.addView(bottomLineView);
			layout.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
			// LinearLayout params fit because the layout sits in mPubliContainer, which is a
			// LinearLayout.
			layout.setLayoutParams(adParams);

		}catch (Exception e){
			e.printStackTrace();
		}

	}
}
