/*
 * Fills a list of drivers and mixes in ad rows of two kinds: placeholder items put into the list
 * for display banners, and one in-read slot at a fixed index. The constructor builds the list
 * once, then getItemViewType picks each row's kind from the banner indexes and the in-read index,
 * and getView builds that row. A banner row asks adRequest for an ad; once it loads, bannerLock
 * keeps that ad view per position for a set time, and printLineAds reuses it while it is kept. The
 * in-read row is inflated until its ad loads, and the loaded row is then returned for good.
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
import android.view.ViewGroup.LayoutParams;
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
import es.elnefen.model.clasificacion.Piloto;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.thef1.R;

import java.util.ArrayList;
import java.util.HashMap;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

/**
 * Every row is inflated fresh in getView, so recycled views are never reused and row state lives
 * only in the adapter's fields.
 */
public class PilotoAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Piloto> mItems;
	private DisplayImageOptions mOptions;
	private String mSectionId;
	private String mSectionName;
	/**
	 * Counts loaded banners across all positions; it only appears in log lines.
	 */
	private int contPubli;
	/**
	 * Maps a banner position to its loaded ad view while the lock from bannerLock lasts; a null or
	 * missing entry means the next draw of that row requests a new ad.
	 */
	private HashMap<Integer, PublisherAdView> bannerMap;
    private int mMelsadexPosition;
    /**
     * Set by the in-read ad's load callback; from then on getView stops inflating and loading for
     * that row.
     */
    private boolean mMelsadexMostrado = false;
    // The Melsadex row whose ad has loaded; it is the row drawn at that position from then on.
    private View mMelsadexView;

	/**
	 * The three values are 0 to 2, matching the count of 3 from getViewTypeCount, as the list
	 * requires.
	 */
	private static final int BANNER_ITEM = 0;
	private static final int LIST_ITEM = 1;
    private static final int MELSADEX_ITEM = 2;
	/**
	 * Row indexes that hold banners, as returned by AdManager; they serve both as insertion points
	 * and as the test in getItemViewType.
	 */
	private int[] listBanner;

	/**
	 * The list passed in is changed in place, because empty items are inserted into the same
	 * object the caller holds.
	 */
	public PilotoAdapter(Context mContext, ArrayList<Piloto> mItems, String sectionId, String sectionName, int mMelsadexPosition) {

		this.mContext = mContext;
		this.mItems = mItems;
		this.mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.resource_list_small)
		.showImageForEmptyUri(R.drawable.resource_list_small)
		.showImageOnFail(R.drawable.resource_list_small)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
		this.mSectionId = sectionId;
		this.mSectionName = sectionName;
		this.contPubli = 0;
		this.bannerMap = new HashMap<>();
        this.mMelsadexPosition = mMelsadexPosition;

        try {
            listBanner = AdManager.getListBannerAux();
        } catch (Exception e) {
            e.printStackTrace();
        }

		//Insertamos un item vacio en las posiciones donde se requiere el banner de publi
		if (Constants.PUBLI_ENABLED) {
            // Insertions run in array order, and each one shifts later items down by one, so each
            // index names a position in the list as it stands after the earlier insertions. For
            // example, with 5 drivers and indexes {2, 9}, a blank goes in at 2 (size becomes 6)
            // and 9 is skipped, since 9 > 6.
            for (int i:listBanner) {
                Piloto pilotoVacio = new Piloto();
                if (mItems.size() >= i) mItems.add(i, pilotoVacio);
            }
		}
	}

	/**
	 * Picks the row kind and builds its view; any exception in a branch is printed, and the view
	 * inflated so far (or the one passed in) is returned.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		int type = getItemViewType(position);

		LayoutInflater inflater =
				(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		switch (type) {
			case LIST_ITEM:
				try {
					convertView = inflater.inflate(R.layout.piloto_item, null);
					holder.lineaSup = (View) convertView.findViewById(R.id.lineaSup);
					holder.position = (TextView) convertView.findViewById(R.id.piloto_position);
					holder.flag = (ImageView) convertView.findViewById(R.id.piloto_flag);
					holder.image = (ImageView) convertView.findViewById(R.id.piloto_image);
					holder.name = (TextView) convertView.findViewById(R.id.piloto_name);
					holder.team = (TextView) convertView.findViewById(R.id.piloto_team);
					holder.points = (TextView) convertView.findViewById(R.id.piloto_points);
					holder.lineaSup.setVisibility(View.VISIBLE);

					Piloto piloto = mItems.get(position);

					// The first row hides its top separator, so only rows below another row show a
					// dividing line.
					if (position == 0) {
						holder.lineaSup.setVisibility(View.INVISIBLE);
					}

					// Text fields go through Html.fromHtml, so markup or entities in the driver
					// data are rendered, not shown as raw text.
					holder.position.setText(Html.fromHtml(piloto.getIndice()));
					// Each image load is wrapped on its own, so a failed flag still lets the photo
					// and the text fields be filled.
					try {
						ImageLoader.getInstance().displayImage(piloto.getBandera(), holder.flag, mOptions);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					try {
						ImageLoader.getInstance().displayImage(piloto.getImagenOriginal(), holder.image, mOptions);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					holder.name.setText(Html.fromHtml(piloto.getNombre()));
					holder.team.setText(Html.fromHtml(piloto.getEquipo()));
					holder.points.setText(Html.fromHtml(piloto.getPuntosTemporada()));


				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case BANNER_ITEM:
				try {
					convertView = inflater.inflate(R.layout.banner_item, null);
					holder.publi = (LinearLayout) convertView.findViewById(R.id.publiListLayout);
					// Ads are requested or reused only when this adapter's section id matches the
					// section now shown (ignoring case), so lists that are not on screen do not
					// load banners.
					if (Constants.PUBLI_ARRAY && ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mSectionId)) {
						if (bannerMap.get(position) == null) {
							adRequest(convertView, holder, position);
						} else {
							// While the position is locked, the kept ad view is moved into this
							// freshly inflated layout rather than loading a new ad.
							holder.publi.removeAllViewsInLayout();
							printLineAds(holder.publi, bannerMap.get(position));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
            case MELSADEX_ITEM:
                // Once an in-read ad has loaded, later calls for this position skip inflation and
                // return the row whose ad loaded.
                if (!mMelsadexMostrado) {
                    Log.v("***AdManager***", "Melsadex Position -- " + mSectionName + " -- " + mMelsadexPosition);
                    TrackingManager.tagEvent("melsadex", "listado", mSectionName);
                    convertView = inflater.inflate(R.layout.banner_item_list, null);
                    holder.melsadex = (InReadAdView) convertView.findViewById(R.id.adview);
                    // The publisher id is parsed as an int from a constant string, so a
                    // non-numeric value throws here, and this branch has no catch.
                    holder.melsadex.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX));
                    holder.melsadex.setListener(new MelsadexListener() {
                        @Override
                        public void onAdLoaded(float v) {
                            mMelsadexMostrado = true;
                            mMelsadexView = (View) holder.melsadex.getParent();
                        }

                        @Override
                        public void onAdFailedToLoad(AdFailedReason adFailedReason) {

                        }

                        @Override
                        public void closeAd() {

                        }

                        @Override
                        public void onAdDisplayed() {

                        }

                        @Override
                        public void onError(String s) {

                        }
                    });
                    holder.melsadex.load();
                } else {
                    convertView = mMelsadexView;
                }
                break;
		}

		return convertView;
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
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {

		if (!Constants.PUBLI_ENABLED) {
			return LIST_ITEM;
		}

        // The Melsadex slot is checked before the banner indexes, so if mMelsadexPosition equals a
        // banner index the row shows Melsadex and the reserved placeholder is never used as a banner.
        if (position == mMelsadexPosition) {
            return MELSADEX_ITEM;
        }

		try {
			// The null check is on the constant list, while the loop reads listBanner; any
			// exception falls through to the driver-row result.
			if (Constants.PUBLI_BANNER_LIST != null) {
				for (int i:listBanner) {
					if (i == position) {
						return BANNER_ITEM;
					}
				}
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
				return LIST_ITEM;
			}
		}

		return LIST_ITEM;
	}

	private static class ViewHolder {
		View lineaSup;
		TextView position;
		ImageView flag;
        ImageView image;
		TextView name;
		TextView team;
		TextView points;
		LinearLayout publi;
        InReadAdView melsadex;
	}
	/**
	 * Clears the row, sizes the banner, and, unless the chosen size is 1x1, sends a targeted
	 * request whose listener fills the row on success and clears it on failure.
	 */
	public void adRequest(View view, ViewHolder holder, final int position) {

		final LinearLayout lay = (LinearLayout) view.findViewById(R.id.publiListLayout);
		clearView(lay);

		try {
			// ------ LOAD BANNER ------ //
			final PublisherAdView mPublisherAdView = new PublisherAdView(mContext);
			mPublisherAdView.setAdSizes(AdManager.getAdSizeToCall());
			AdSize adSize = mPublisherAdView.getAdSize();

			// A 1x1 size from AdManager leaves the row empty and sends no request.
			if (adSize.equals(new AdSize(1, 1))) {
				clearView(lay);
			} else {
				PublisherAdRequest request = null;

                if (Constants.PUBLI_PERSONALIZADA) {
					request = new PublisherAdRequest.Builder()
							.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
							.addCustomTargeting(AdManager.KEY_TAG_POS, "listado")
							.addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(getPosInArray(position)))
							.build();
				} else {
                    Bundle extras = new Bundle();
                    // The "npa" extra asks the ad network for non-personalised ads when
                    // personalised ads are off.
                    extras.putString("npa", "1");

					request = new PublisherAdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
							.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
							.addCustomTargeting(AdManager.KEY_TAG_POS, "listado")
							.addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(getPosInArray(position)))
							.build();
				}

				// The unit path is the key, then the zone, then this section's id, after a leading
				// slash.
				mPublisherAdView.setAdUnitId("/" + Constants.PUBLI_KEY + Constants.PUBLI_ZONA + mSectionId);
                mPublisherAdView.loadAd(request);
                mPublisherAdView.setAdListener(new AdListener() {


                    @Override
                    public void onAdOpened() {
                        Log.v("***AdManager***", "loadDfpBanner() -- onAdOpened() -- " + mSectionName + " -- " + contPubli + " -- " + position);
                    }

                    @Override
                    public void onAdLoaded() {
                        // On load, the ad is drawn into the row and locked for this position, so
                        // redraws within the lock time show the same ad.
                        contPubli++;
                        printLineAds(lay, mPublisherAdView);
                        Log.v("***AdManager***", "loadDfpBanner() -- onAdLoaded() -- " + mSectionName + " -- " + contPubli + " -- " + position);
                        try {
                            bannerLock(position, mPublisherAdView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        Log.v("***AdManager***", "loadDfpBanner() -- onAdClosed() -- " + mSectionName + " -- " + contPubli + " -- " + position);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.v("***AdManager***", "loadDfpBanner() -- onAdLeftApplication() -- " + mSectionName + " -- " + contPubli + " -- " + position);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Only collapses the row if the holder got a layout in getView, which
                        // always sets it before calling here.
                        if (holder.publi != null) {
                            clearView(lay);
                        }
                        Log.v("***AdManager***", "loadDfpBanner() -- onAdFailedToLoad(errorCode - " + errorCode + ") -- " + mSectionName + " -- " + contPubli + " -- " + position);
                    }
                });
            }

		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	private void printLineAds(LinearLayout lay, View mPublisherAdView) {
		LinearLayout.LayoutParams lpline1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3);
		lpline1.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams lpLine2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
		lpLine2.setMargins(0, 20, 0, 0);
		LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpText.setMargins(0, 15, 0, 10);
		LinearLayout.LayoutParams lpLay = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		lay.removeAllViewsInLayout();

		TextView publi = new TextView(mContext); //texto de PUBLICIDAD
		publi.setLayoutParams(lpText);
		publi.setText("PUBLICIDAD");
		publi.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
		publi.setTextSize(10);
		publi.setGravity(Gravity.CENTER_HORIZONTAL);

		View line1 = new View(mContext); // Primera linea superior
		line1.setLayoutParams(lpline1);
		line1.setBackgroundColor(Color.parseColor("#cccccc"));

		View line2 = new View(mContext); // Ultima linea inferior
		line2.setLayoutParams(lpLine2);
		line2.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));

		lay.addView(line1);
		lay.addView(publi);
		// A view can have only one parent, so a kept ad still attached to an earlier row is
		// detached before it is added here.
		if (mPublisherAdView.getParent() != null) {
			((ViewGroup)mPublisherAdView.getParent()).removeView(mPublisherAdView);
		}
		lay.addView(mPublisherAdView);
		lay.addView(line2);
		lay.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
		lay.setLayoutParams(lpLay);
	}

	/**
	 * Returns the 1-based slot of pos in listBanner, or 0 when pos is not a banner index. For
	 * example, with {3, 8}, pos 8 is found at i = 1 and returns 2.
	 */
	private int getPosInArray(int pos) {
		for (int i=0; i < listBanner.length; i++) {
			if (pos == listBanner[i]) {
				return ++i;
			}
		}
		return 0;
	}

	/**
	 * Keeps the ad view for posLock, then after PUBLI_TIMER_GLOBAL milliseconds stores null, so
	 * the next getView for that row requests a fresh ad. The Handler posts to the looper of the
	 * thread that calls this method.
	 */
	private void bannerLock(final int posLock, final PublisherAdView view) {
		Log.v("***AdManager***", "Bloqueo pos -- " + posLock + " -- " + mSectionName);
		bannerMap.put(posLock, view);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				bannerMap.put(posLock, null);
				Log.v("***AdManager***", "Desbloqueo pos -- " + posLock + " -- " + mSectionName);
			}
		}, Constants.PUBLI_TIMER_GLOBAL); //Tiempo de bloqueo
	}

	/**
	 * Null-safe; resets the layout to full size with no margins and drops all children, so a
	 * banner row without an ad shows nothing.
	 */
	private void clearView(LinearLayout lay) {
		if (lay != null) {
			android.widget.LinearLayout.LayoutParams lpLay = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lpLay.setMargins(0,0,0,0);
			lay.setLayoutParams(lpLay);
			lay.removeAllViews();
		}
	}
}
