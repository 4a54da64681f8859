/*
 * Feeds a list with a section's news while mixing in ad rows. The constructor inserts empty
 * Noticia placeholders at the positions from AdManager.getListBanner, and getItemViewType then
 * maps each position to a news, native, banner or in-read row. getView inflates a new row on every
 * call. At banner positions it either starts a DFP request through adRequest or re-shows a
 * PublisherAdView kept in bannerMap. When a banner loads, printLineAds frames it with two lines
 * and a label, and bannerLock keeps that view in bannerMap for Constants.PUBLI_TIMER_GLOBAL
 * milliseconds so later getView calls reuse it instead of requesting again.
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
 * List adapter for a section's featured news that mixes four row kinds: plain news rows, a native
 * Elnefen row, DFP banner rows and one Melsadex in-read row. Banner rows are empty Noticia
 * placeholders inserted into the item list, so positions count banners too.
 */
public class RssDestacadoAdapter extends BaseAdapter {

    /**
     * Row type codes returned by getItemViewType; they stay within 0..3, the range
     * getViewTypeCount declares, as list view recycling requires.
     */
    private static final int BANNER_ITEM = 0;
    private static final int LIST_ITEM = 1;
    private static final int ELNEFEN_ITEM = 2;
    private static final int MELSADEX_ITEM = 3;
    private Context mContext;
    private ArrayList<Noticia> mItems;
    private DisplayImageOptions mOptions;
    private String mSectionId;
    private String mSectionName;
    /**
     * Counts banners loaded across all positions of this adapter; it is only incremented in
     * onAdLoaded and is read only by log lines.
     */
    private int contPubli;
    /**
     * Maps a position to the PublisherAdView loaded there. A non-null entry means the position is
     * locked and getView re-shows that view; a null or absent entry makes getView request a new
     * banner.
     */
    private HashMap<Integer, PublisherAdView> bannerMap;
    /**
     * Banner positions as indexes into mItems after insertion; getItemViewType matches positions
     * against it, and getPosInArray uses its order to give each banner a 1-based index.
     */
    private int[] listBanner;
    private boolean nativeElnefen;
    /**
     * List index, counted after banner insertion, that getItemViewType maps to MELSADEX_ITEM when
     * ads are enabled.
     */
    private int mMelsadexPosition;
    /**
     * Set in onAdLoaded and never reset here, so after the first load getView returns
     * mMelsadexView for this position instead of building a new ad.
     */
    private boolean mMelsadexMostrado = false;
    // The Melsadex row whose ad has loaded; it is the row drawn at that position from then on.
    private View mMelsadexView;

    /**
     * The caller's list is modified in place, because mItems is the same ArrayList. Placeholder
     * Noticia objects are added at each banner position, so the caller's list grows by those rows
     * too.
     */
    public RssDestacadoAdapter(Context context, ArrayList<Noticia> items, String sectionId
            , String sectionName, boolean nativeOn, int melsadexPosition) {
        mContext = context;
        mItems = items;
        // Shared by both image rows: one drawable is shown while loading, for an empty URI and on
        // failure, and loaded images are cached in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.resource_list_big)
                .showImageForEmptyUri(R.drawable.resource_list_big)
                .showImageOnFail(R.drawable.resource_list_big)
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
            listBanner = AdManager.getListBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Si tiene publicidad aumentamos el número de posiciones según los banner mostrados
        if (Constants.PUBLI_ENABLED) {

            // Insertion follows array order, and each add shifts later items by one. Example: 10
            // items with listBanner {3, 8}: a placeholder goes in at 3 (size 11), then at 8 (size
            // 12). A position greater than the current size is skipped, and one equal to the size
            // appends.
            for (int pos : listBanner) {
                Noticia noticia = new Noticia();
                if (mItems.size() >= pos) {
                    mItems.add(pos, noticia);
                }
            }
        }
        nativeElnefen = nativeOn;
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

    /**
     * convertView is always replaced by a fresh inflate and never reused. Once mMelsadexMostrado is
     * true, the Melsadex case returns the row whose ad loaded.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);
        // A new ViewHolder is made on every call and never set as the row's tag, so it only
        // carries views from this call to the listeners it creates.
        ViewHolder vh = new ViewHolder();

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        switch (viewType) {
            case MELSADEX_ITEM:
                // Melsadex is requested only until one ad has loaded. After that the row no longer
                // builds an ad.
                if (!mMelsadexMostrado) {
                    Log.v("***AdManager***", "Melsadex Position -- " + mSectionName + " -- " + mMelsadexPosition);
                    TrackingManager.tagEvent("melsadex", "listado", mSectionName);
                    convertView = inflater.inflate(R.layout.banner_item_list, null);
                    //Display Melsadex
                    vh.melsadex = (InReadAdView) convertView.findViewById(R.id.adview);
                    // Constants.PUBLI_KEY_MELSADEX must be numeric, because Integer.parseInt
                    // throws otherwise. This case has no try/catch, so such an exception leaves
                    // getView.
                    vh.melsadex.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX));
                    vh.melsadex.setListener(new MelsadexListener() {
                        @Override
                        public void onAdLoaded(float width) {
                            mMelsadexMostrado = true;
                            // The ad view's parent is kept, and the else branch below returns it
                            // for every later call at this position.
                            mMelsadexView = (View) vh.melsadex.getParent();
                        }

                        @Override
                        public void onAdFailedToLoad(AdFailedReason reason) {
                        }

                        @Override
                        public void onAdDisplayed() {
                        }

                        @Override
                        public void closeAd() {
                        }

                        @Override
                        public void onError(String errorMessage) {
                        }
                    });
                    vh.melsadex.load();
                } else {
                    convertView = mMelsadexView;
                }
                break;
            case BANNER_ITEM:
                try {
                    convertView = inflater.inflate(R.layout.banner_item, null);
                    vh.publi = (LinearLayout) convertView.findViewById(R.id.publiListLayout);

                    // Banners are only built while ElnefenGui marks this adapter's section as the
                    // current one; otherwise the row stays as the inflated, empty banner layout.
                    if (Constants.PUBLI_ARRAY && ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mSectionId)) {
                        //Si no hay banner bloqueado en esta posición se hace adRequest
                        if (bannerMap.get(position) == null) {
                            adRequest(convertView, vh, position);
                        } else {
                            // A locked position re-shows the same PublisherAdView object;
                            // printLineAds detaches it from its previous row before adding it
                            // here.
                            vh.publi.removeAllViewsInLayout();
                            printLineAds(vh.publi, bannerMap.get(position));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case LIST_ITEM:
                try {
                    convertView = inflater.inflate(R.layout.rss_destacado_item, null);

                    vh.titulo = (TextView) convertView.findViewById(R.id.rss_destacado_title);

                    vh.icon = (ImageView) convertView.findViewById(R.id.rss_destacado_icon);
                    Noticia coverItem = mItems.get(position);
                    vh.titulo.setText(Html.fromHtml(coverItem.getTitulo()).toString());
                    try {
                        // The image loads asynchronously into vh.icon; mOptions supplies the
                        // placeholder and caching rules.
                        ImageLoader.getInstance().displayImage(coverItem.getFotoApaisada(), vh.icon, mOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ELNEFEN_ITEM:
                try {
                    convertView = inflater.inflate(R.layout.nativehearst_destacado_item, null);
                    vh.titulo = (TextView) convertView.findViewById(R.id.nativehearst_destacado_title);
                    vh.extra = (TextView) convertView.findViewById(R.id.nativehearst_destacado_extra);
                    vh.icon = (ImageView) convertView.findViewById(R.id.nativehearst_destacado_icon);
                    vh.publi = (LinearLayout) convertView.findViewById(R.id.nativehearst_destacado_item);

                    try {
                        // Colour strings are parsed for every row. A value Color.parseColor
                        // rejects throws IllegalArgumentException, and catching it here lets the
                        // row still get its text and image.
                        vh.extra.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
                        vh.publi.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Noticia nativeItem = mItems.get(position);
                    vh.titulo.setText(Html.fromHtml(nativeItem.getTitulo()).toString());
                    vh.extra.setText(Html.fromHtml(nativeItem.getExtra()).toString());
                    try {
                        ImageLoader.getInstance().displayImage(nativeItem.getFotoApaisada(), vh.icon, mOptions);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The event is tagged each time this row is built, so scrolling it back into
                    // view tags it again.
                    TrackingManager.tagEvent("nativehearst", "listado", mItems.get(position).getTitulo());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * The order of checks decides priority: the native Elnefen row wins over Melsadex, Melsadex wins over
     * banners, and anything left is a news row. With ads disabled, only native and news rows are
     * possible.
     */
    @Override
    public int getItemViewType(int position) {

        try {
            // The native check only applies when the section's config gives a non-negative native
            // position. Any exception from this lookup is logged, and the position falls through
            // to the checks below.
            if (ParamsManager.getSection(mSectionId).getNativeSection().getPos() >= 0) {
                // A row is native only when its Noticia id is the literal "native" and the adapter
                // was built with nativeOn true.
                if ("native".equals(mItems.get(position).getId()) && nativeElnefen) {
                    return ELNEFEN_ITEM;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!Constants.PUBLI_ENABLED) return LIST_ITEM;
        else if (position == mMelsadexPosition){
            return MELSADEX_ITEM;
        }

        try {
            // Banner detection requires Constants.PUBLI_BANNER_LIST to be non-null even though the
            // positions come from listBanner; when it is null, banner positions fall through to
            // LIST_ITEM.
            if (Constants.PUBLI_BANNER_LIST != null) {
                for (int pos : listBanner) {
                    if (pos == position) return BANNER_ITEM;
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return LIST_ITEM;
    }

    /**
     * Makes a fresh PublisherAdView on each call and targets it by type, placement and
     * getPosInArray(position). The view is only added to publiLayout in onAdLoaded, so the row
     * stays empty until a banner arrives.
     */
    public void adRequest(View convertView, final ViewHolder vh, final int position) {
        final LinearLayout publiLayout = (LinearLayout) convertView.findViewById(R.id.publiListLayout);

        clearView(publiLayout);
        try {
            final PublisherAdView mPublisherAdView = new PublisherAdView(mContext);
            mPublisherAdView.setAdSizes(AdManager.getAdSizeToCall());
            //Solo se pide el banner si el tamaño obtenido no es (1,1)
            if (!mPublisherAdView.getAdSize().equals(new AdSize(1, 1))) {
                PublisherAdRequest adRequest;
                //Si es personalizado --> targeting
                if (Constants.PUBLI_PERSONALIZADA) {
                    adRequest = new PublisherAdRequest.Builder()
                            .addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
                            .addCustomTargeting(AdManager.KEY_TAG_POS, "listado")
                            .addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(getPosInArray(position)))
                            .build();
                } else {
                    //Si no personalizada
                    Bundle extras = new Bundle();
                    // npa set to "1" in the AdMob network extras asks for non-personalised ads,
                    // which is used when Constants.PUBLI_PERSONALIZADA is false.
                    extras.putString("npa", "1");
                    adRequest = new PublisherAdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
                            .addCustomTargeting(AdManager.KEY_TAG_POS, "listado")
                            .addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(getPosInArray(position)))
                            .build();
                }

                // The unit path is "/" followed by key, zone and section id, joined with no
                // separator between them.
                mPublisherAdView.setAdUnitId("/" + Constants.PUBLI_KEY + Constants.PUBLI_ZONA + mSectionId);
                mPublisherAdView.loadAd(adRequest);
                mPublisherAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        Log.v("***AdManager***", "loadDfpBanner() -- onAdOpened() -- " + mSectionName + " -- " + contPubli + " -- " + position);
                    }

                    @Override
                    public void onAdLoaded() {
                        // Draws the banner into this row's layout, then locks the position so
                        // getView reuses this view until the bannerLock timer clears the entry.
                        contPubli++;
                        printLineAds(publiLayout, mPublisherAdView);
                        Log.v("***AdManager***", "loadDfpBanner() -- onAdLoaded() -- " + mSectionName + " -- " + contPubli + " -- " + position);
                        //El bloqueo de la posición se activa al cargarse la publi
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
                        if (vh.publi != null) {
                            // On failure the row is emptied, which drops any earlier content and
                            // margins.
                            clearView(publiLayout);
                        }
                        Log.v("***AdManager***", "loadDfpBanner() -- onAdFailedToLoad(errorCode - " + errorCode + ") -- " + mSectionName + " -- " + contPubli + " -- " + position);
                    }
                });
            } else {
                // An ad size of (1,1) from AdManager means no banner for this slot, so the row is
                // cleared and nothing is requested.
                clearView(publiLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds publiLayout in this order: a 2px top line with no margin, the label, the banner,
     * then a 2px bottom line with a 20px top margin. It then sets the ad background colour and top
     * and bottom margins of item_padding_medium.
     */
    private void printLineAds(LinearLayout publiLayout, View viewBanner){
        //Creamos los parametros para añadir las dos líneas y la palabra Publicidad
        LinearLayout.LayoutParams params_line2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                2);
        params_line2.setMargins(0, 0, 0, 0);
        LinearLayout.LayoutParams params_line = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                2);
        params_line.setMargins(0, 20, 0, 0);

        LinearLayout.LayoutParams params_textView = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params_textView.setMargins(0, 15, 0, 10);
        //Creamos los parametros para añadir el Layout del banner
        LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // getDimension returns pixels for the current screen density; the cast drops any fraction.
        int paddingItem = (int) mContext.getResources().getDimension(R.dimen.item_padding_medium);
        params_linear.setMargins(0, paddingItem, 0, paddingItem);

        clearView(publiLayout);
        //TextView propio
        TextView publicidad = new TextView(mContext);
        publicidad.setLayoutParams(params_textView);
        publicidad.setText("PUBLICIDAD");
        publicidad.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
        publicidad.setTextSize(10);
        publicidad.setGravity(Gravity.CENTER_HORIZONTAL);
        //Primera línea
        View line = new View(mContext);
        line.setLayoutParams(params_line2);
        line.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));
        //Segunda línea
        View line2 = new View(mContext);
        line2.setLayoutParams(params_line);
        line2.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));

        publiLayout.addView(line);
        publiLayout.addView(publicidad);
        //Si el banner tenia un padre anterior hay que borrarlo para poder añadirlo sin error.
        if (viewBanner.getParent() != null) {
            ((ViewGroup) viewBanner.getParent()).removeView(viewBanner);
        }
        publiLayout.addView(viewBanner);
        publiLayout.addView(line2);
        publiLayout.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
        publiLayout.setLayoutParams(params_linear);
    }

    //Devuelve la posición del banner en el array contando desde 1, o 0 si no está
    private int getPosInArray(int pos) {
        // Example: with listBanner {3, 8}, position 8 gives 2 and position 5 gives 0. If a
        // position is listed twice, the first match wins.
        for (int i = 0; i < listBanner.length; i++) {
            if (pos == listBanner[i]) return i + 1;
        }
        return 0;
    }

    /**
     * new Handler() binds to the Looper of the calling thread, so the unlock runs on the thread
     * that called bannerLock. Locking the same position again before the delay passes posts a
     * second unlock, and whichever unlock runs first clears the entry.
     */
    private void bannerLock(final int posLock, final PublisherAdView view) {
        Log.v("***AdManager***", "Bloqueo pos -- " + posLock + " -- " + mSectionName);
        bannerMap.put(posLock, view);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The entry is set to null rather than removed; getView treats null the same as
                // absent and requests again.
                bannerMap.put(posLock, null);
                Log.v("***AdManager***", "Desbloqueo pos -- " + posLock + " -- " + mSectionName);
            }
        }, Constants.PUBLI_TIMER_GLOBAL);
    }

    /**
     * Resets the layout to full size with zero margins and removes every child, undoing what
     * printLineAds added; a null layout is ignored.
     */
    private void clearView(LinearLayout linear) {
        if (linear != null) {
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params_linear.setMargins(0, 0, 0, 0);
            linear.setLayoutParams(params_linear);
            linear.removeAllViews();
        }
    }

    /**
     * Views of one row for a single getView call; fields a row type does not use stay null.
     */
    private static class ViewHolder {
        TextView titulo;
        TextView extra;
        ImageView icon;
        LinearLayout publi;
        InReadAdView melsadex;
    }
}
