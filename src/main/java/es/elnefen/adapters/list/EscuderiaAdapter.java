/*
 * Shows Escuderia rows with ad rows placed among them. When PUBLI_ENABLED is set, the constructor
 * inserts empty entries at the indexes from AdManager.getListBannerAux. getItemViewType then maps
 * each index to a data row, a banner row or the single Melsadex row. getView inflates a fresh view
 * on each call. For a banner row it calls adRequest, whose listener frames the loaded ad with
 * printLineAds and stores it through bannerLock, so later draws reuse it until a timer clears the
 * entry. The Melsadex row keeps its view once its ad has loaded.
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
import es.elnefen.model.clasificacion.Escuderia;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.thef1.R;

import java.util.ArrayList;
import java.util.HashMap;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

/**
 * Team list in which ad rows are mixed in with data rows. Placeholder Escuderia entries fill the
 * banner slots, and the row at mMelsadexPosition is a Melsadex slot.
 */
public class EscuderiaAdapter extends BaseAdapter {

    /**
     * Set by the Melsadex listener once an ad has loaded; until then each draw of that row starts
     * a new load.
     */
    private boolean mMelsadexMostrado;
    // The Melsadex row whose ad has loaded; it is the row drawn at that position from then on.
    private View mMelsadexView;

    private Context mContext;
    private ArrayList<Escuderia> mItems;
    private DisplayImageOptions mOptions;

    private final static int BANNER_ITEM = 0;
    private final static int LIST_ITEM = 1;
    private final static int MELSADEX_ITEM = 2;

    /**
     * Loaded banner per list position. A non-null entry makes getView reuse that ad instead of
     * requesting one, and bannerLock sets the entry back to null after a delay.
     */
    private HashMap<Integer, PublisherAdView> bannerMap;
    // Contador de los publis de la pantalla
    private int contPubli;
    /**
     * List positions of the banner slots, in the order AdManager returns them; getPosInArray also
     * uses them to number each slot.
     */
    private int[] listBanner;
    /**
     * Compared against list positions after the placeholders are inserted, so it counts ad rows
     * too.
     */
    private int mMelsadexPosition;


    private String mSectionId;
    private String mSectionName;

    public EscuderiaAdapter(Context context, ArrayList<Escuderia> items, String sectionId, String sectionName, int melsadexPosition) {
        mMelsadexMostrado = false;

        mContext = context;
        mItems = items;

        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.resource_list_small)
                .showImageForEmptyUri(R.drawable.resource_list_small)
                .showImageOnFail(R.drawable.resource_list_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        mSectionId = sectionId;
        mSectionName = sectionName;
        contPubli = 0;
        bannerMap = new HashMap<>();

        mMelsadexPosition = melsadexPosition;

        try {
            listBanner = AdManager.getListBannerAux();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Creo posiciones para las publis
        if (Constants.PUBLI_ENABLED) {
            // Each placeholder goes in at its index in the list as grown so far. With 5 items and
            // slots {2, 5}, inserting at 2 gives 6 items and inserting at 5 gives 7, leaving
            // placeholders at 2 and 5. A slot beyond the current size is skipped. The list passed
            // in is the one that changes, since mItems holds the caller's reference.
            for (int i : listBanner) {
                Escuderia model = new Escuderia();
                if (mItems.size() >= i) {
                    mItems.add(i, model);
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is replaced in every case and the holder is new on every call, so recycled
        // rows are not reused here; only the holder fields for the chosen row type get set.
        int type = getItemViewType(position);
        final ViewHolder holder = new ViewHolder();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (type) {
            case BANNER_ITEM:
                try {
                    convertView = inflater.inflate(R.layout.banner_item, null);
                    holder.publi = (LinearLayout) convertView.findViewById(R.id.publiListLayout);

                    // A banner is requested only while this adapter's section is the current one;
                    // otherwise nothing is added to the container. An ad already stored for this
                    // position is moved into the new row instead of being loaded again.
                    if (Constants.PUBLI_ARRAY && ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mSectionId)) {
                        if (bannerMap.get(position)==null) {
                            adRequest(convertView, holder, position);
                        } else {
                            holder.publi.removeAllViewsInLayout();
                            printLineAds(holder.publi, bannerMap.get(position));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case LIST_ITEM:
            try {
                convertView = inflater.inflate(R.layout.escuderia_item, null);

                holder.lineaSup = convertView.findViewById(R.id.lineaSup);
                holder.position = (TextView) convertView.findViewById(R.id.escuderia_position);
                holder.flag = (ImageView) convertView.findViewById(R.id.escuderia_flag);
                holder.image = (ImageView) convertView.findViewById(R.id.escuderia_image);
                holder.name = (TextView) convertView.findViewById(R.id.escuderia_name);
                holder.points = (TextView) convertView.findViewById(R.id.escuderia_points);

                // Reset to visible first, then hidden only on the row at index 0.
                holder.lineaSup.setVisibility(View.VISIBLE);

                final Escuderia item = mItems.get(position);

                if (position == 0) {
                    holder.lineaSup.setVisibility(View.INVISIBLE);
                }

                // The index, name and points strings are parsed as HTML, so markup in them is
                // rendered rather than shown as text.
                holder.position.setText(Html.fromHtml(item.getIndice()));


                try {
                    ImageLoader.getInstance().displayImage(item.getBandera(), holder.flag, mOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    ImageLoader.getInstance().displayImage(item.getImagenOriginal(), holder.image, mOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.name.setText(Html.fromHtml(item.getNombre()));
                holder.points.setText(Html.fromHtml(item.getPuntosTemporada()));
            } catch (Exception e) {
                e.printStackTrace();
            }
                break;

            case MELSADEX_ITEM:
                // A Melsadex ad is loaded only until one has loaded. After that, this case inflates
                // nothing and returns the row whose ad loaded.
                if (!mMelsadexMostrado) {
                    // The log and tracking event fire on every draw until the first load succeeds.
                    Log.v("***AdManager***", "Melsadex Position -- " + mSectionName + " -- " + mMelsadexPosition);
                    TrackingManager.tagEvent("melsadex", "listado", mSectionName);

                    convertView = inflater.inflate(R.layout.banner_item_list, null);
                    holder.melsadex = (InReadAdView) convertView.findViewById(R.id.adview);
                    // PUBLI_KEY_MELSADEX must hold a decimal int, otherwise parseInt throws
                    // NumberFormatException.
                    holder.melsadex.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX));
                    holder.melsadex.setListener(new MelsadexListener() {

                        @Override
                        public void onAdFailedToLoad(AdFailedReason adFailedReason) {

                        }

                        @Override
                        public void onAdLoaded(float v) {
                            mMelsadexMostrado = true;
                            // The ad view's parent is kept with its contents so that later draws
                            // return this same view.
                            mMelsadexView = (View) holder.melsadex.getParent();
                        }

                        @Override
                        public void onAdDisplayed() {

                        }

                        @Override
                        public void onError(String s) {

                        }

                        @Override
                        public void closeAd() {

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
        // Must cover the three type constants 0, 1 and 2, because ListView requires every value of
        // getItemViewType to be below this count.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        if (!Constants.PUBLI_ENABLED) {
            type = LIST_ITEM;

        } else {
            // The Melsadex position is checked first, so it wins over a banner slot at the same
            // index.
            if (position == mMelsadexPosition)
                return MELSADEX_ITEM;

            try {
                // Banner slots are recognised only when PUBLI_BANNER_LIST is non-null; otherwise a
                // placeholder position falls through to LIST_ITEM.
                if (Constants.PUBLI_BANNER_LIST!=null) {
                    type = BANNER_ITEM;

                    // Compruebo si la posicion actual corresponde a una posicion en la que se debe mostrar un banner
                    for (int i : listBanner) {
                        if (i == position) {
                            return type;
                        }
                    }
                }

                // Reached when the position is not a banner slot; any exception during the check
                // also ends in LIST_ITEM.
                type = LIST_ITEM;

            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    type = LIST_ITEM;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    type = LIST_ITEM;
                }
            }
        }

        return type;
    }



    /**
     * Clears the row's ad container and creates a PublisherAdView sized by AdManager. It then
     * either leaves the slot hidden or loads an ad, and that ad's listener fills the container
     * when the ad arrives.
     */
    public void adRequest(final View convertView, final ViewHolder holder, final int position) {
        final LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.publiListLayout);
        clearView(layout);

        try {
            final PublisherAdView mPublisherAdView = new PublisherAdView(mContext);
            mPublisherAdView.setAdSizes(AdManager.getAdSizeToCall());

            boolean hiddenAd = false;

            // A 1x1 size marks the slot as hidden, so no request is made and the container stays
            // empty.
            if (mPublisherAdView.getAdSize().equals(new AdSize(1, 1))) {
                hiddenAd = true;
            }

            if (!hiddenAd) {
                PublisherAdRequest adRequest = null;

                // Both branches send the same targeting: type "int", position "listado" and the
                // slot's 1-based number from getPosInArray. The non-personalized branch also adds
                // the npa=1 network extra, which asks AdMob for non-personalized ads.
                if (Constants.PUBLI_PERSONALIZADA) {
                    adRequest = new PublisherAdRequest.Builder()
                            .addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
                            .addCustomTargeting(AdManager.KEY_TAG_POS, "listado")
                            .addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(getPosInArray(position)))
                            .build();
                } else {

                    // NO PERSONALIZADA
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");

                    adRequest = new PublisherAdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
                            .addCustomTargeting(AdManager.KEY_TAG_POS, "listado")
                            .addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(getPosInArray(position)))
                            .build();
                }

                // The path joins the key, the zone and this adapter's section id, so each section
                // requests its own ad unit.
                String adunit = "/" + Constants.PUBLI_KEY + Constants.PUBLI_ZONA + mSectionId;
                mPublisherAdView.setAdUnitId(adunit);
                mPublisherAdView.loadAd(adRequest);

                mPublisherAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        Log.v("***AdManager***", "loadDfpBanner() -- onAdOpened() -- " + mSectionName + " -- " + contPubli + " -- " + position);
                    }

                    @Override
                    public void onAdLoaded() {
                        // In this class the counter is read only by the log lines.
                        contPubli++;
                        printLineAds(layout, mPublisherAdView);
                        Log.v("***AdManager***", "loadDfpBanner() -- onAdLoaded() -- " + mSectionName + " -- " + contPubli + " -- " + position);

                        try {
                            // Storing the ad lets later redraws of this position reuse it until
                            // the lock expires.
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

                        // holder.publi came from the same container id, so on failure the slot is
                        // left empty.
                        if (holder.publi!=null) {
                            clearView(layout);
                        }
                        Log.v("***AdManager***", "loadDfpBanner() -- onAdFailedToLoad(errorCode - " + errorCode + ") -- " + mSectionName + " -- " + contPubli + " -- " + position);
                    }
                });

            } else {
                clearView(layout);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the container as a framed ad: a 3 px grey top line, the centred PUBLICIDAD label,
     * the ad, and a 2 px bottom line with a 20 px top margin, all over the PUBLI_BG_COLOR
     * background.
     */
    private void printLineAds(LinearLayout layout, View ads) {
        // Top line
        LinearLayout.LayoutParams topLineLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3);
        topLineLayout.setMargins(0, 0, 0, 0);

        // Bottom line
        LinearLayout.LayoutParams bottomLineLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
        bottomLineLayout.setMargins(0, 20, 0, 0);

        // Label publi
        LinearLayout.LayoutParams labelPubliLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        labelPubliLayout.setMargins(0, 15, 0, 10);

        // Layout
        LinearLayout.LayoutParams layoutLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        layout.removeAllViewsInLayout();


        TextView labelPubli = new TextView(mContext);
        labelPubli.setLayoutParams(labelPubliLayout);
        labelPubli.setText("PUBLICIDAD");
        // Color.parseColor throws IllegalArgumentException if the configured string is not a valid
        // color.
        labelPubli.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
        labelPubli.setTextSize(10F);
        labelPubli.setGravity(Gravity.CENTER_HORIZONTAL);


        View topLine = new View(mContext);
        topLine.setLayoutParams(topLineLayout);
        topLine.setBackgroundColor(Color.parseColor("#cccccc"));

        View bottomLine = new View(mContext);
        bottomLine.setLayoutParams(bottomLineLayout);
        bottomLine.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));


        layout.addView(topLine);
        layout.addView(labelPubli);

        // A view can have only one parent and addView throws if it already has one, so an ad
        // reused from an older row is detached from that row first.
        if (ads.getParent()!=null) {
            ((ViewGroup)ads.getParent()).removeView(ads);
        }

        layout.addView(ads);

        layout.addView(bottomLine);

        layout.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
        layout.setLayoutParams(layoutLayout);
    }



    /**
     * Returns the 1-based index of pos in listBanner, or 0 if pos is not a slot. With slots {2,
     * 5}, position 5 gives 2 and position 3 gives 0.
     */
    private int getPosInArray(int pos) {
        int posSection = 0;

        for (int i=0; i<listBanner.length; i++) {
            if (pos == listBanner[i]) {
                posSection = i+1;
                break;
            }
        }

        return posSection;
    }







    // Metodo para bloquear ADS
    private void bannerLock(final int posLock, PublisherAdView view) {
        // Stores the ad for posLock and posts a reset for PUBLI_TIMER_GLOBAL milliseconds later;
        // after the reset, the next draw of that row requests a fresh ad.
        Log.v("***AdManager***", "Bloqueo pos -- " + posLock + " -- " + mSectionName);
        bannerMap.put(posLock, view);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Setting null works like removing the key, because getView only checks whether
                // bannerMap.get returns null.
                bannerMap.put(posLock, null);
                Log.v("***AdManager***", "Desbloqueo pos -- " + posLock + " -- " + mSectionName);
            }
        }, Constants.PUBLI_TIMER_GLOBAL);
    }



    // Metodo para eliminar el layout de una posicion to borrar el último banner fallido
    private void clearView(final LinearLayout inlineLayout) {
        // Resets the container to full size with no margins and drops its children, so a hidden or
        // failed slot shows nothing instead of an older banner.
        if (inlineLayout!=null) {
            LinearLayout.LayoutParams layoutLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutLayout.setMargins(0, 0, 0, 0);

            inlineLayout.setLayoutParams(layoutLayout);
            inlineLayout.removeAllViews();
        }
    }



    // Descripcion views
    private static class ViewHolder {
        /**
         * These fields are set only for LIST_ITEM rows.
         */
        View lineaSup;
        TextView position;
        ImageView flag;
        ImageView image;
        TextView name;
        TextView points;


        /**
         * publi is set only for BANNER_ITEM rows and melsadex only for MELSADEX_ITEM rows.
         */
        LinearLayout publi;
        InReadAdView melsadex;
    }

}
