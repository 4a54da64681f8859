/*
 * Feeds a ListView with the race calendar: the constructor inserts empty GPremio placeholders at
 * the banner positions from AdManager, and getItemViewType maps each position to a race row, a
 * banner row or the single Melsadex row. getView fills race rows from the GPremio at that position
 * and banner rows through adRequest. adRequest loads a PublisherAdView and, on success, frames it
 * with printLineAds and keeps it in bannerMap via bannerLock. While bannerMap holds a view for a
 * position, getView reuses it instead of requesting again, until a delayed Handler task clears the
 * entry after Constants.PUBLI_TIMER_GLOBAL milliseconds.
 */
package es.elnefen.adapters.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.elnefen.ads.AdManager;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.model.calendario.GPremio;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.thef1.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

/**
 * Adapter for the race calendar. It mixes race rows, banner rows and one Melsadex row, and it adds
 * placeholder items to the caller's list, so that list is changed in place.
 */
public class GPremiosAdapter extends BaseAdapter {

	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
	 * 1, which allows three types here.
	 */
	private static final int BANNER_ITEM = 0;
	private static final int LIST_ITEM = 1;
	private static final int MELSADEX_ITEM = 2;
	private Context mContext; 
	private ArrayList<GPremio> mItems;
	private DisplayImageOptions mOptions;
	private String mSectionId;
	private String mSectionName;
	/**
	 * Number of banners that loaded, incremented in onAdLoaded and read only in log messages.
	 */
	private int contPubli;
	/**
	 * Banner position to the loaded ad view kept for reuse; bannerLock stores the view and its
	 * delayed task puts null back, which makes getView request a new ad.
	 */
	private HashMap<Integer, PublisherAdView> bannerMap; 
	/**
	 * Row index drawn as the Melsadex row. No placeholder is inserted for it, so while ads are
	 * enabled the GPremio at that index is not shown.
	 */
	private int mMelsadexPosition;
	private boolean mMelsadexMostrado = false;
	// The Melsadex row whose ad has loaded; it is the row drawn at that position from then on.
	private View mMelsadexView;
	/**
	 * Banner row positions, read by the constructor to insert placeholders and by getItemViewType
	 * and getPosInArray as positions in the final list.
	 */
	private int[] listBanner;
	 
	public GPremiosAdapter(Context context, ArrayList<GPremio> items,
			String sectionId, String sectionName, int melsadexPosition) {
		this.mContext = context;
		this.mItems = items;
		
		// One set of options for both the flag and the circuit image: the same drawable while
		// loading, for an empty URL and on failure, cached in memory and on disk.
		DisplayImageOptions.Builder bOpt = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.resource_list_small) // mientras
																	// carga
				.showImageForEmptyUri(R.drawable.resource_list_small) // cuando
																		// no
																		// hay
																		// url
				.showImageOnFail(R.drawable.resource_list_small) // Si
																	// falla
																	// la
																	// carga
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY);
		mOptions = bOpt.build();
		this.mSectionId = sectionId;
		this.mSectionName = sectionName;
		this.contPubli = 0;
		this.bannerMap = new HashMap<Integer, PublisherAdView>();
		this.mMelsadexPosition = melsadexPosition;
		try {
			listBanner = AdManager.getListBannerAux();
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		// foreach para Banner
		if (Constants.PUBLI_ENABLED) {
			// Each insert shifts later items, so each index counts the placeholders already added:
			// with {3, 8} and 10 races, placeholders land at 3 and 8 and the list grows to 12. An
			// index above the current size is skipped, since add accepts at most size.
			for (int posBanner : listBanner) {
				GPremio gpVacio = new GPremio();
				if (this.mItems.size() >= posBanner) {
					this.mItems.add(posBanner, gpVacio);
				}
			}
		}
	}
 
	/**
	 * Holds the child views of one row; a new one is made on each getView call and it is not
	 * stored as a view tag.
	 */
	private static class ViewHolder {
		LinearLayout publi;
		View lineaSup;
		ImageView flag;
		TextView name;
		TextView sede;
		TextView fecha;
		ImageView image;
		TextView km;
		TextView curvas;
		InReadAdView melsadex;
	}
 
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused: each branch below replaces v, and banner and race rows are
		// inflated anew on every call.
		View v = convertView;
		final ViewHolder holder;
		int type = getItemViewType(position);
		holder = new ViewHolder();
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (type) {
		case MELSADEX_ITEM:
				// Once a Melsadex ad has loaded, later calls for this position return the row whose
				// ad loaded.
				if (!mMelsadexMostrado) {

					Log.v("***AdManager***", "Melsadex Position -- "
							+ mSectionName + " -- " + mMelsadexPosition);
					TrackingManager.tagEvent("melsadex", "listado", mSectionName);
					v = vi.inflate(R.layout.banner_item_list, null);
					holder.melsadex = (InReadAdView) v.findViewById(R.id.adview);
					holder.melsadex.setPid(Integer
							.parseInt(Constants.PUBLI_KEY_MELSADEX));
					// The listener captures this call's holder, so onAdLoaded records the row that
					// was inflated for this request.
					holder.melsadex.setListener(new MelsadexListener() {

						@Override
						public void onAdFailedToLoad(AdFailedReason reason) {
						}

						@Override
						public void onAdLoaded(float adRatio) {
							// Setting the flag makes later getView calls at this position return
							// mMelsadexView instead of loading another ad.
							mMelsadexMostrado = true;
							mMelsadexView = (View) holder.melsadex.getParent();
						}

						@Override
						public void onAdDisplayed() {
						}

						@Override
						public void closeAd() {
						}

						@Override
						public void onError(String message) {
						}

					});
					holder.melsadex.load();
			} else {
				v = mMelsadexView;
			}
			break;
		case LIST_ITEM:
			try {
				v = vi.inflate(R.layout.calendario_item, null);
				
				holder.lineaSup = v.findViewById(R.id.lineaSup);
				holder.flag = (ImageView) v.findViewById(R.id.circuito_flag);
				holder.name = (TextView) v.findViewById(R.id.circuito_name);
				holder.sede = (TextView) v.findViewById(R.id.circuito_sede);
				holder.fecha = (TextView) v.findViewById(R.id.circuito_fecha);
				holder.image = (ImageView) v.findViewById(R.id.circuito_image);
				holder.km = (TextView) v.findViewById(R.id.circuito_km);
				holder.curvas = (TextView) v.findViewById(R.id.circuito_curvas);
				
				// mostrar linea
				holder.lineaSup.setVisibility(View.VISIBLE);
				GPremio item = mItems.get(position);
				 
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				String ini = "";
				String fin = "";
				
				// If formatting throws, the side not yet formatted stays empty, so the date line
				// may read just "-" or end in "-".
				try {
					ini = dateFormat.format(item.getFechaInicio());
					fin = dateFormat.format(item.getFechaFin());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The first row has nothing above it, so its top separator is hidden but still
				// takes its space.
				if (position == 0)
					holder.lineaSup.setVisibility(View.INVISIBLE);

				try {
					// cargar bandera
					ImageLoader.getInstance().displayImage(item.getBandera(), holder.flag, mOptions);
				} catch (Exception e) {
					e.printStackTrace();	
				}				
				holder.name.setText(Html.fromHtml(item.getTitle()));
				holder.sede.setText(Html.fromHtml(item.getCiudad()));
				holder.fecha.setText(Html.fromHtml(ini + "-" + fin));
				
				try {
					// cargar imagen circuito
					ImageLoader.getInstance().displayImage(item.getImagen(), holder.image, mOptions);
				} catch (Exception e) {
					e.printStackTrace();	
				}				
				holder.km.setText(Html.fromHtml(item.getKm())); 
				// Text is the count followed by " curvas", e.g. 14 becomes "14 curvas".
				holder.curvas.setText(Html.fromHtml(item.getCurvas() + " curvas"));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case BANNER_ITEM:
			try {
				v = vi.inflate(R.layout.banner_item, null);
				holder.publi = (LinearLayout) v.findViewById(R.id.publiListLayout);
				if (Constants.PUBLI_ARRAY) {
					// An ad is requested only while this adapter's section is the current one in
					// ElnefenGui. Otherwise the banner row stays an empty layout.
					if (ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mSectionId)) {
						// A null entry means no ad is held for this position, either never loaded
						// or released by bannerLock's timer.
						if (bannerMap.get(position) == null) {
							adRequest(v, holder, position);
						} else {
							holder.publi.removeAllViewsInLayout();
							// printLineAds detaches the kept ad view from its earlier row before
							// adding it to this one.
							printLineAds(holder.publi, bannerMap.get(position));
						}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
	    return v;
	  }
 
	@Override
	public int getCount() {
		return mItems.size();
	}
 
	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		// Every row reports id 0; BaseAdapter.hasStableIds stays false, so the list does not rely
		// on ids.
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// Matches the three type constants, so the list keeps a separate recycle pool for each
		// kind of row.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (!Constants.PUBLI_ENABLED) {
			return LIST_ITEM;
		} else if (position == mMelsadexPosition) {
			return MELSADEX_ITEM;
		} else {
			// Banner rows appear only when Constants.PUBLI_BANNER_LIST is set, though the scan
			// reads listBanner; any exception during the scan makes the row a race row.
			if (Constants.PUBLI_BANNER_LIST != null) {
				try {
					for (int posBanner : listBanner) {
						if (posBanner == position) {
							return BANNER_ITEM;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return LIST_ITEM;
				}
			}
		}
			return LIST_ITEM;
	}
	
	/**
	 * Requests a banner for the row at position and fills its layout only when the ad arrives;
	 * until then, or on failure, clearView leaves the layout empty.
	 */
	public void adRequest(View v, final ViewHolder holder, final int position) {  
		
		final LinearLayout layout = (LinearLayout) v
				.findViewById(R.id.publiListLayout);
		this.clearView(layout);
		try {
			// One-slot array so the anonymous AdListener below can reach the view it was attached
			// to.
			final PublisherAdView[] mPublisherAdView = new PublisherAdView[1];
			mPublisherAdView[0] = new PublisherAdView(mContext);
			mPublisherAdView[0].setAdSizes(AdManager.getAdSizeToCall());
			// Los adSize de interstitial no cumplen con ninguna posibilidad del
			// array --> AdSize( 1, 1 )
			if (!mPublisherAdView[0].getAdSize().equals((new AdSize(1, 1)))) {
				PublisherAdRequest adRequest;
				// PARAMETROS TAGS
				if (Constants.PUBLI_PERSONALIZADA) {
					// KEY_TAG_LIST carries the banner's 1-based slot from getPosInArray, e.g.
					// listBanner {3, 8} and position 8 give "2".
					adRequest = new PublisherAdRequest.Builder()
							.addCustomTargeting(AdManager.KEY_TAG_TYPE,
									"int")
							.addCustomTargeting(AdManager.KEY_TAG_POS,
									"listado")
							.addCustomTargeting(
									AdManager.KEY_TAG_LIST,
									String.valueOf(this
											.getPosInArray(position)))
							.build();
				} else {
					// Without personalised targeting, the AdMob network extra npa=1 asks for
					// non-personalised ads; the custom targeting keys are the same in both
					// branches.
					Bundle bundle = new Bundle();
					bundle.putString("npa", "1");
					adRequest = new PublisherAdRequest.Builder()
							.addNetworkExtrasBundle(AdMobAdapter.class, bundle)
							.addCustomTargeting(AdManager.KEY_TAG_TYPE,
									"int")
							.addCustomTargeting(AdManager.KEY_TAG_POS,
									"listado")
							.addCustomTargeting(
									AdManager.KEY_TAG_LIST,
									String.valueOf(this
											.getPosInArray(position)))
							.build();
				}
				// The ad unit path is "/" followed by the key, the zone and this adapter's section
				// id, joined without separators.
				mPublisherAdView[0]
						.setAdUnitId("/" + Constants.PUBLI_KEY
								+ Constants.PUBLI_ZONA + mSectionId);
				// Solicitamos la carga del banner de GS con sus correspondientes
				// parámetros
				mPublisherAdView[0].loadAd(adRequest);
				mPublisherAdView[0].setAdListener(new AdListener() {
					@Override
					public void onAdOpened() {
						Log.v("***AdManager***",
								"loadDfpBanner() -- onAdOpened" + "()"
										+ " -- " + mSectionName + " -- "
										+ contPubli + " -- " + position);
					}

					@Override
					public void onAdLoaded() {
						// On success the ad is framed into the row's layout and then kept in
						// bannerMap for reuse.
						contPubli++;
						printLineAds(layout, mPublisherAdView[0]);
						Log.v("***AdManager***",
								"loadDfpBanner() -- onAdLoaded" + "() -- "
										+ mSectionName + " -- " + contPubli
										+ " -- " + position);
						try {
							bannerLock(position, mPublisherAdView[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onAdClosed() {
						Log.v("***AdManager***",
								"loadDfpBanner() -- onAdClosed" + "() -- "
										+ mSectionName + " -- " + contPubli
										+ " -- " + position);
					}

					@Override
					public void onAdLeftApplication() {
						Log.v("***AdManager***",
								"loadDfpBanner() -- onAdLeftApplication"
										+ "() -- " + mSectionName + " -- "
										+ contPubli + " -- " + position);
					}

					@Override
					public void onAdFailedToLoad(final int errorCode) {
						// A failed request collapses the banner row to an empty layout.
						if (holder.publi != null) {
							clearView(layout);
						}
						Log.v("***AdManager***",
								"loadDfpBanner() -- onAdFailedToLoad(errorCode - "
										+ errorCode + ")" + " -- "
										+ mSectionName + " -- " + contPubli
										+ " -- " + position);
					}
				});
			} else
				clearView(layout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds layout as a 3-pixel grey rule, the "PUBLICIDAD" label, the ad, and then a 2-pixel
	 * strip in the ad background colour with 20 pixels above it.
	 */
	private void printLineAds(LinearLayout layout, View adView) {
		// Pone margen arriba y abajo del banenr
		LinearLayout.LayoutParams lineas = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				3);
		lineas.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams lineasNoShow = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				2);
		lineasNoShow.setMargins(0, 20, 0, 0);
		// Pone margen arriba y abajo del texto 'PUBLICIDAD'
		LinearLayout.LayoutParams paramsTexto = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		paramsTexto.setMargins(0, 15, 0, 10);
		// Añade texto de 'PUBLICIDAD'
		// Preparar LayoutParams
		LinearLayout.LayoutParams layoutAde = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
 
		layout.removeAllViewsInLayout();
		TextView textPublicidad = new TextView(mContext);
		textPublicidad.setLayoutParams(paramsTexto);
		textPublicidad.setText("PUBLICIDAD");
		textPublicidad.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
		textPublicidad.setTextSize(10);
		textPublicidad.setGravity(Gravity.CENTER_HORIZONTAL);
		View linea = new View(mContext);
		linea.setLayoutParams(lineas);
		linea.setBackgroundColor(Color.parseColor("#cccccc"));
		View lineaNoShow = new View(mContext);
		lineaNoShow.setLayoutParams(lineasNoShow);
		lineaNoShow.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
		layout.addView(linea);
		layout.addView(textPublicidad);
 
		// A view can have only one parent and addView throws if it already has one; an ad reused
		// from bannerMap may still sit in an older row.
		if (adView.getParent() != null)
			((ViewGroup) adView.getParent()).removeView(adView);
 
		layout.addView(adView);
		layout.addView(lineaNoShow);
		layout.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
		layout.setLayoutParams(layoutAde);
	}
	
	/**
	 * Returns the 1-based index of posParam in listBanner, or 0 if it is not a banner position;
	 * e.g. {3, 8} maps 3 to 1 and 8 to 2.
	 */
	private int getPosInArray(int posParam) { 
		int pos = 0;
		for (int i = 0; i < this.listBanner.length; i++) {
			
				if (posParam == this.listBanner[i]) {
					pos = i;
					pos = pos + 1;
					break;
				}
			}
		return pos;
	}
	
	/**
	 * Keeps view as the ad for posLock, then after Constants.PUBLI_TIMER_GLOBAL milliseconds puts
	 * null back, so the next getView for that row requests a fresh ad.
	 */
	private void bannerLock(final int posLock, PublisherAdView view) {
		
			Log.v("***AdManager***", "Bloqueo pos -- " + posLock + " -- " + mSectionName);
			this.bannerMap.put(posLock, view);
		
		// Utilizamos un Handler para lanzar una tarea en X segundos
		new Handler().postDelayed(new Runnable() {
			public void run() {
				bannerMap.put(posLock, null);
				Log.v("***AdManager***", "Desbloqueo pos -- " + posLock
						+ " -- " + mSectionName);
			}
		}, Constants.PUBLI_TIMER_GLOBAL);
	}
	
	/**
	 * Resets layout to fill its parent with no margins and drops every child, leaving an empty
	 * banner row; a null layout is ignored.
	 */
	private void clearView(LinearLayout layout) {
		if (layout != null) {
			LinearLayout.LayoutParams paramsPublicidad = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			paramsPublicidad.setMargins(0, 0, 0, 0);
			layout.setLayoutParams(paramsPublicidad);
			layout.removeAllViews();
		}
	}

}
