/*
 * Shows a section's news in a list with ad rows mixed in. When ads are on, the constructor inserts
 * a blank Noticia at each banner position from AdManager. getItemViewType then sorts every
 * position into a native, Melsadex, banner, first or plain row, and getView inflates that type's
 * layout and binds it. A banner row calls adRequest, and a loaded ad is framed by printLineAds and
 * stored in bannerMap by bannerLock. Rebinding that position reuses the stored ad until a Handler
 * timer clears the entry, and the Melsadex row reuses its loaded view.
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
import es.elnefen.model.rss.Noticia;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.thef1.R;

import java.util.ArrayList;
import java.util.HashMap;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

/**
 * List adapter that mixes news rows with banner, Melsadex and native rows. The banner positions are
 * blank Noticia entries spliced into the caller's list, so the caller's list is changed in place.
 */
public class RssAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Noticia> mItems;
    private DisplayImageOptions mOptionsFull;
    private DisplayImageOptions mOptions;
    /**
     * Counts banner loads in this adapter; it appears only in log lines.
     */
    private int contPubli;
    private String mSectionId;
    private String mSectionName;
    /**
     * Maps a list position to the banner that loaded there. A missing key or a null value both
     * make getView request a new ad for that position.
     */
    private HashMap<Integer, PublisherAdView> bannerMap;
    /**
     * Index in mItems as it is after the banner dummies have been inserted; getItemViewType
     * compares each position against it.
     */
    private int mMelsadexPosition;
    /**
     * View type ids 0 to 4. They must stay below getViewTypeCount(), which returns 5.
     */
    private static final int BANNER_ITEM = 0;
    private static final int LIST_ITEM = 1;
    private static final int FIRST_ITEM = 2;
    private static final int ELNEFEN_ITEM = 3;
    private static final int MELSADEX_ITEM = 4;
    /**
     * Banner indexes from AdManager. The field stays null if getListBanner throws.
     */
    private int[] listBanner;
    /**
     * Set only from the Melsadex onAdLoaded callback and never reset.
     */
    private boolean mMelsadexMostrado = false;
    // The Melsadex row whose ad has loaded; it is the row drawn at that position from then on.
    private View mMelsadexView;
    /**
     * Together with the section's native position and an item id of "native", this flag lets a row
     * be drawn as ELNEFEN_ITEM.
     */
    private boolean nativeElnefen;

    public RssAdapter(Context context, ArrayList<Noticia> items, String sectionId, String sectionName, boolean native_elnefen, int melsadexPos)
    {
        mContext = context;
        mItems = items;

        // Used by the full-width first row, with the big placeholder for loading, empty and failed
        // images. mOptions below uses the small placeholder for plain and native rows. Both cache
        // images in memory and on disk.
        mOptionsFull = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.resource_list_big)
                .showImageForEmptyUri(R.drawable.resource_list_big)
                .showImageOnFail(R.drawable.resource_list_big)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.resource_list_small)
                .showImageForEmptyUri(R.drawable.resource_list_small)
                .showImageOnFail(R.drawable.resource_list_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        this.mSectionId = sectionId;
        this.mSectionName = sectionName;
        contPubli = 0;
        bannerMap = new HashMap<>();
        this.mMelsadexPosition = melsadexPos;

        //crear noticias vacías en las posiciones de los banners
        try {
            // On failure the exception is only printed and construction goes on.
            listBanner = AdManager.getListBanner();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dummies are inserted only when ads are on, which matches getItemViewType: it returns
        // BANNER_ITEM only in its PUBLI_ENABLED branch.
        if(Constants.PUBLI_ENABLED) {
            // Each insert shifts the items after it, so every index counts earlier dummies. For
            // example, listBanner {3, 8} with 10 news puts a dummy at 3, shifts the news to 4..10,
            // then puts one at 8 in the 11-item list. The check size >= pos lets a dummy be
            // appended when pos equals the size, and skips larger positions.
            for (int pos : listBanner) {
                Noticia dummy = new Noticia();
                if (mItems.size() >= pos) {
                    mItems.add(pos, dummy);
                }
            }
        }

        nativeElnefen = native_elnefen;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Every case assigns v, so convertView is returned unchanged only for an unknown type. The
        // holder is new on each call and is never stored as a tag.
        View v = convertView;
        int type = getItemViewType(position);
        ViewHolder  holder  = new ViewHolder();
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        switch (type) {

            case BANNER_ITEM:
                try {
                    v = mInflater.inflate(R.layout.banner_item, null);
                    holder.publi = (LinearLayout) v.findViewById(R.id.publiListLayout);
                    // Banners are filled only while this adapter's section is the one ElnefenGui
                    // shows as current. Otherwise the row stays an empty banner layout.
                    if(Constants.PUBLI_ARRAY && ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mSectionId)) {

                        // A stored ad means bannerLock is still holding this position, so the same
                        // ad is moved into the new row instead of being requested again.
                        if (bannerMap.get(position) == null) {
                            adRequest(v, holder, position);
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
                    v = mInflater.inflate(R.layout.rss_item, null);
                    holder.titulo = (TextView) v.findViewById(R.id.rss_title);
                    holder.icon = (ImageView) v.findViewById(R.id.rss_icon);
                    holder.full = false;

                    // Html.fromHtml turns tags and entities in the title into plain text before it
                    // is shown.
                    Noticia rssItem = mItems.get(position);
                    String titulo = Html.fromHtml(rssItem.getTitulo()).toString();

                    holder.titulo.setText(titulo);

                    try {
                        // Each row gets its own exception handling for the image, so a failed
                        // image load still leaves the title bound.
                        ImageLoader.getInstance().displayImage(rssItem.getFotoApaisada(), holder.icon, mOptions);


                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case FIRST_ITEM:
                try {
                    v = mInflater.inflate(R.layout.rss_first_item, null);
                    holder.titulo = (TextView) v.findViewById(R.id.rss_first_title);
                    holder.icon = (ImageView) v.findViewById(R.id.rss_first_icon);
                    holder.full = true;

                    Noticia rssItem = mItems.get(position);
                    String titulo = Html.fromHtml(rssItem.getTitulo()).toString();

                    holder.titulo.setText(titulo);

                    try {
                        ImageLoader.getInstance().displayImage(rssItem.getFotoApaisada(), holder.icon, mOptionsFull);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case MELSADEX_ITEM:
                // Once an in-read ad has loaded, later binds of this position skip the block and
                // return the row whose ad loaded.
                if(!mMelsadexMostrado) {
                    // Each bind that reaches this branch before any ad has loaded inflates a new
                    // row and starts a new load, and each of those binds logs and tags a tracking
                    // event.
                    Log.v("***AdManager***", "Melsadex Position -- " + mSectionName + " -- " + mMelsadexPosition);

                    TrackingManager.tagEvent("melsadex", "listado", mSectionName);

                    v = mInflater.inflate(R.layout.banner_item_list, null);

                    holder.melsadex = (InReadAdView) v.findViewById(R.id.adview);
                    // parseInt throws NumberFormatException if PUBLI_KEY_MELSADEX is not numeric.
                    // This case has no try block, so the exception propagates out of getView.
                    holder.melsadex.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX));
                    // The listener uses holder, which is a local of this call. So the row stored
                    // on load is the one from the bind whose ad finished loading.
                    holder.melsadex.setListener(new MelsadexListener() {
                        @Override
                        public void onAdLoaded(float v) {

                            mMelsadexMostrado = true;
                            // Stores the ad view's parent, not the inflated root, so the else
                            // branch returns that parent as the row.
                            mMelsadexView = (View) holder.melsadex.getParent();

                        }

                        @Override
                        public void onAdFailedToLoad(AdFailedReason adFailedReason) {

                        }

                        @Override
                        public void onAdDisplayed() {

                        }

                        @Override
                        public void closeAd() {

                        }

                        @Override
                        public void onError(String s) {

                        }
                    });
                    holder.melsadex.load();
                } else {
                    v = mMelsadexView;
                }
                break;

            case ELNEFEN_ITEM:
                try {

                    // Native rows use the same title and landscape image fields as news rows, plus
                    // the extra text, and are coloured with the ad text and background colours.
                    v = mInflater.inflate(R.layout.nativehearst_item, null);

                    holder.titulo = (TextView) v.findViewById(R.id.nativehearst_title);
                    holder.extra = (TextView) v.findViewById(R.id.nativehearst_extra);
                    holder.icon = (ImageView) v.findViewById(R.id.nativehearst_icon);
                    holder.publi = (LinearLayout) v.findViewById(R.id.nativehearst_item);

                    try {
                        // Color.parseColor throws IllegalArgumentException on an unrecognised
                        // colour string. The inner catch lets the row bind with the layout's own
                        // colours.
                        holder.extra.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
                        holder.publi.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Noticia newsItem = mItems.get(position);

                    String titulo = Html.fromHtml(newsItem.getTitulo()).toString();
                    holder.titulo.setText(titulo);

                    String extra = Html.fromHtml(newsItem.getExtra()).toString();
                    holder.extra.setText(extra);

                    try {
                        ImageLoader.getInstance().displayImage(newsItem.getFotoApaisada(), holder.icon, mOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Tags a tracking event with the item's title on every bind, so scrolling back
                    // to the row tags it again.
                    TrackingManager.tagEvent("nativehearst", "listado", mItems.get(position).getTitulo());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

        return v;
    }

    @Override
    public int getCount() {
        // The count includes the inserted banner dummies, so positions match the indexes used in
        // getItemViewType.
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    /**
     * Each of the five row kinds is its own view type, so the list never hands one kind's
     * recycled view to another. getView still inflates a new view for every call instead of
     * reusing convertView.
     */
    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getItemViewType(int position) {

        try {

            // The native row takes priority over every other type, but only when the section has a
            // non-negative position and the adapter was built with native_elnefen. A failed lookup
            // is logged, and classification falls through to the ad and list rules.
            if (ParamsManager.getSection(mSectionId).getNativeSection().getPos() >= 0 && "native".equals(mItems.get(position).getId()) && nativeElnefen) {
                return ELNEFEN_ITEM;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        if(!Constants.PUBLI_ENABLED){
            if(position == 0 && Constants.RSS_FULL) return FIRST_ITEM;
            return LIST_ITEM;
        }else{

            // The Melsadex position is checked before the banner positions, so a position in both
            // lists is shown as Melsadex. The dummy item placed there is then never drawn as a
            // banner.
            if(position == mMelsadexPosition) return MELSADEX_ITEM;

            try {
            // The guard tests PUBLI_BANNER_LIST but the loop reads listBanner. If listBanner is
            // null, the exception is printed and the position falls through to the list rules.
            if(Constants.PUBLI_BANNER_LIST != null) {
                for (int pos : listBanner)
                    if (pos == position) return BANNER_ITEM;
            }} catch (Exception e){
                e.printStackTrace();
            }

            // Position 0 gets the full-width layout only when it is not claimed by the native,
            // Melsadex or banner rules above.
            if(position == 0 && Constants.RSS_FULL) return FIRST_ITEM;
            return LIST_ITEM;
        }
    }

    /**
     * Groups the views found during one getView call so that the ad listeners can reach them.
     */
    private static class ViewHolder{
        TextView titulo;
        TextView extra;
        ImageView icon;
        LinearLayout publi;
        InReadAdView melsadex;

        boolean full;
    }

    /**
     * Builds a targeted request for the banner at position and attaches a listener. The listener
     * fills the row's layout on success, clears it on failure, and locks the position in
     * bannerMap.
     */
    public void adRequest(View v, ViewHolder holder, final int position) {

        final LinearLayout layout = (LinearLayout) v.findViewById(R.id.publiListLayout);

        // Empties the row first, so it shows nothing while the request is pending or if it fails.
        clearView(layout);

        try {

            final PublisherAdView mPublisherAdView = new PublisherAdView(mContext);
            mPublisherAdView.setAdSizes(AdManager.getAdSizeToCall());

            // When the size from AdManager.getAdSizeToCall() compares equal to 1x1, no request is
            // made and the layout is only cleared.
            if (!mPublisherAdView.getAdSize().equals(new AdSize(1, 1))) {

                PublisherAdRequest request;
                // When PUBLI_PERSONALIZADA is false, the request also carries the AdMob extras
                // bundle with npa=1, which asks for non-personalized ads. The targeting keys are
                // the same in both branches.
                if (Constants.PUBLI_PERSONALIZADA) {
                    request = new PublisherAdRequest.Builder()
                            .addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
                            .addCustomTargeting(AdManager.KEY_TAG_POS, "listado")
                            .addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(getPosInArray(position)))
                            .build();
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    request = new PublisherAdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
                            .addCustomTargeting(AdManager.KEY_TAG_POS, "listado")
                            .addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(getPosInArray(position)))
                            .build();
                }

                // The unit id is "/" followed by PUBLI_KEY, PUBLI_ZONA and the section id, joined
                // with no separator between them.
                mPublisherAdView.setAdUnitId("/" + Constants.PUBLI_KEY + Constants.PUBLI_ZONA + mSectionId);
                mPublisherAdView.loadAd(request);

                mPublisherAdView.setAdListener(new AdListener() {

                    @Override
                    public void onAdOpened() {
                        Log.v("***AdManager***", "loadDfpBanner() -- onAdOpened() -- " + mSectionName + " -- " + contPubli + " -- " + position);
                    }

                    @Override
                    public void onAdLoaded() {

                        contPubli++;
                        // Fills the layout captured from this bind's row. If the list has moved
                        // on, that row may no longer be on screen.
                        printLineAds(layout, mPublisherAdView);

                        Log.v("***AdManager***", "loadDfpBanner() -- onAdLoaded() -- " + mSectionName + " -- " + contPubli + " -- " + position);

                        //bloqueo del banner por un tiempo
                        try {
                            // Locks the position so that the next getView reuses this ad instead
                            // of requesting another one.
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

                        // The layout is cleared only when the row has a publiListLayout.
                        if (holder.publi != null) {
                            clearView(layout);
                        }

                        Log.v("***AdManager***", "loadDfpBanner() -- onAdFailedToLoad" + "(errorCode - " + errorCode + ") -- " + mSectionName + " -- " + contPubli + " -- " + position);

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
     * Frames an ad in layout as a 2px top line, a small centred "PUBLICIDAD" label, the ad, then a
     * 2px bottom line with 20px above it. It then sets the layout's background colour and its
     * item_padding_medium margins above and below.
     */
    private void printLineAds(LinearLayout layout, View adView){

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        lineParams.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams lineParamsBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        lineParamsBottom.setMargins(0, 20, 0, 0);
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        txtParams.setMargins(0, 15, 0, 10);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0,
                (int) mContext.getResources().getDimension(R.dimen.item_padding_medium),
                0,
                (int) mContext.getResources().getDimension(R.dimen.item_padding_medium));

        // Removes whatever the layout held before, so a second call does not stack frames.
        clearView(layout);
        TextView textPublicidad = new TextView(mContext);
        textPublicidad.setLayoutParams(txtParams);
        textPublicidad.setText("PUBLICIDAD");
        textPublicidad.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
        textPublicidad.setTextSize(10);
        textPublicidad.setGravity(Gravity.CENTER_HORIZONTAL);

        View lineTop = new View(mContext);
        lineTop.setLayoutParams(lineParams);
        lineTop.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

        View lineBottom = new View(mContext);
        lineBottom.setLayoutParams(lineParamsBottom);
        lineBottom.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

        layout.addView(lineTop);
        layout.addView(textPublicidad);

        //para evitar error parentView
        if(adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        layout.addView(adView);

        layout.addView(lineBottom);

        layout.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
        layout.setLayoutParams(layoutParams);
    }

    /*
    * Funcion que dada una posicion en el listado devuelve por cual posicion del array va.
    *
    * Da igual el orden de las posiciones.
    *
    * Lo importante es que la posicion pasada por argumento tiene que coincidir con una
    * posicion almacenada en listBanner
    * */
    private int getPosInArray(int pos){

        // Returns at the first match, so with duplicate entries the lower index is used.
        for(int i = 0; i < listBanner.length; i++) if(pos == listBanner[i]) return i+1;

        return 0;
    }

    /*
    * Funcion que bloquea un banner con la posicion pasada por argumento un cierto tiempo
    * */
    private void bannerLock(final int posLock, final PublisherAdView bannerLock){

        Log.v("***AdManager***", "Bloqueo pos -- " + posLock + " -- " + mSectionName);
        // Holds the ad at this position for PUBLI_TIMER_GLOBAL milliseconds. A second lock on the
        // same position replaces the stored ad, and each lock's timer clears the entry when it
        // fires.
        bannerMap.put(posLock, bannerLock);

        // new Handler() binds to the calling thread's Looper, so run() executes on the thread that
        // called bannerLock.
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stores null instead of removing the key; getView treats both as unlocked.
                bannerMap.put(posLock, null);
                Log.v("***AdManager***", "Desbloqueo pos -- " + posLock + " -- " + mSectionName);
            }
        }, Constants.PUBLI_TIMER_GLOBAL);
    }

    /**
     * Undoes printLineAds by resetting the layout to match_parent with zero margins and removing
     * every child. A null layout is ignored.
     */
    private void clearView(LinearLayout layout){

        if(layout != null) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, 0, 0);

            layout.setLayoutParams(layoutParams);
            layout.removeAllViews();
        }
    }
}
