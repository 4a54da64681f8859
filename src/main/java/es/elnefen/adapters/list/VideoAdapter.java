/*
 * Builds the rows of a video list for a section and mixes in two kinds of ads: Ad Manager banners
 * at the indices AdManager supplies, and one Melsadex in-read ad. The constructor inserts empty
 * Video placeholders into the list it is given, so that every banner index is a real row.
 * getItemViewType picks the row kind, and getView inflates a fresh layout for it. Loaded banners
 * are cached per position in bannerMap by bannerLock, and a timer empties that slot later.
 * printLineAds frames each ad with divider lines and a "PUBLICIDAD" label.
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
import es.elnefen.model.video.Video;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.briravel.thef1.R;

import java.util.ArrayList;
import java.util.HashMap;

import tv.melsadex.sdk.android.AdFailedReason;
import tv.melsadex.sdk.android.InReadAdView;
import tv.melsadex.sdk.android.MelsadexListener;

/**
 * Adapter for a video list mixing three row kinds: ordinary videos, banner rows at the indices in
 * listBanner, and one Melsadex row at mMelsadexPosition. Banner rows are backed by empty Video
 * placeholders inserted into mItems.
 */
public class VideoAdapter extends BaseAdapter {
	
	/**
	 * Row kinds run from 0 to 2, which matches the value getViewTypeCount returns.
	 */
	private static final int BANNER_ITEM = 0;
	private static final int LIST_ITEM = 1;
	private static final int MELSADEX_ITEM = 2;
	
	private Context mContext;
	/**
	 * The caller's list itself, not a copy, so the placeholder insertions change the caller's data
	 * too.
	 */
	private ArrayList<Video> mItems;
	private DisplayImageOptions mOptions;
	private String mSectionId;
	private String mSectionName;
	
	/**
	 * Counts banners that have loaded in this adapter; only the log lines read it.
	 */
	private int contPubli;
	private int[] listBanner;
	private int mMelsadexPosition;
	/**
	 * Maps a list position to the banner view loaded there; bannerLock sets the slot back to null
	 * when its timer fires.
	 */
	private HashMap<Integer, PublisherAdView> bannerMap;
	/**
	 * Set once the Melsadex ad has loaded; after that the Melsadex row returns mMelsadexView, the
	 * row whose ad loaded, instead of inflating a new ad.
	 */
	private boolean mMelsadexMostrado = false;
	/**
	 * Parent of the Melsadex ad view whose load succeeded; it is reused as the row so the ad is
	 * not requested again.
	 */
	private View mMelsadexView;
	
	public VideoAdapter(Context context, ArrayList<Video> items, String sectionId, String sectionName, int melsadexPosition) {		
		mContext = context;
		mItems = items;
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
		bannerMap = new HashMap<Integer, PublisherAdView>();
		
		mMelsadexPosition = melsadexPosition;
		
		// If the lookup throws, listBanner stays unassigned and the exception is only printed.
		try {
			listBanner = AdManager.getListBanner();	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Insert empty placeholder items at the banner positions
		if(Constants.PUBLI_ENABLED) {
        	// Insertions run in array order, so with ascending indices each index ends up as a
        	// final list position: with 10 videos and {3, 8}, inserting at 3 makes 11 items and
        	// then inserting at 8 puts the second placeholder at row 8.
        	for(int i : listBanner) {
        		Video tmpVideo = new Video();
        		// An index equal to the current size appends at the end, and a larger index is
        		// skipped: with 10 items, index 15 gets no row.
        		if(mItems.size() >= i) {
	        		mItems.add(i, tmpVideo);
        		}
        	}
        }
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
		// Every row reports id 0, so no row has a stable id of its own.
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView needs one count for all kinds, and getItemViewType must return values below it.
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		
		if(!Constants.PUBLI_ENABLED) {
			return LIST_ITEM;
		} else {
			// The Melsadex check comes first, so a position that is also in listBanner is shown as
			// Melsadex, not as a banner.
			if(position == mMelsadexPosition) {
				return MELSADEX_ITEM;
			} else {
				try {
					// When PUBLI_BANNER_LIST is null, banner indices fall through to LIST_ITEM, so
					// their placeholder Video is drawn as a normal item.
					if(Constants.PUBLI_BANNER_LIST != null) {
						for(int i : listBanner) {
							if(i == position) {
								return BANNER_ITEM;
							}
						}
					}
					return LIST_ITEM;
				} catch(Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return LIST_ITEM;
				}
			}
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// A new holder is built on every call and convertView is never read back, so each row kind
		// is inflated again every time.
		final ViewHolder holder = new ViewHolder();
        final int type = getItemViewType(position);
        
        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
        switch(type) {
        	case MELSADEX_ITEM:
        		if(!mMelsadexMostrado) {
        			Log.v("***AdManager***", "Melsadex Position -- " + mSectionName + " -- " + mMelsadexPosition);
	    			TrackingManager.tagEvent("melsadex", "listado", mSectionName);
	        		
	        		// Once the ad has loaded, the branch below skips inflation and reuses the same
	        		// View object for the Melsadex row.
	        		view = vi.inflate(R.layout.banner_item_list, null);
	        		holder.melsadex = (InReadAdView) view.findViewById(R.id.adview);
			        // The Melsadex key is parsed as an int, so a key that is not numeric throws
			        // NumberFormatException here.
			        holder.melsadex.setPid(Integer.parseInt(Constants.PUBLI_KEY_MELSADEX));
			        holder.melsadex.setListener(new MelsadexListener() {
			            public void onAdLoaded(float ratio) {
			            	mMelsadexMostrado = true;
			            	mMelsadexView = (View) holder.melsadex.getParent();
			            }
			            public void onError(String message) {}
			            public void onAdFailedToLoad(AdFailedReason reason) {}
			            public void onAdDisplayed() {}
			            public void closeAd() {}
			        });
			        holder.melsadex.load();
	    		} else {
	    			view = mMelsadexView;
	    		}
	    		break;
        	case BANNER_ITEM:
        		try {
        			view = vi.inflate(R.layout.banner_item, null);
        			holder.publi = (LinearLayout) view.findViewById(R.id.publiListLayout);
        			
        			// Banners are requested only when the section shown in ElnefenGui matches this
        			// adapter's section; otherwise the row stays an empty banner layout.
        			if(Constants.PUBLI_ARRAY && ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mSectionId)) {
        				// A null slot means no banner is cached for this position or its lock has
        				// expired, so a new request is made; otherwise the cached view is moved
        				// into this freshly inflated layout.
        				if(bannerMap.get(position) == null) {
	        				adRequest(view, holder, position);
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
        			view = vi.inflate(R.layout.video_item, null);
        			holder.titulo = (TextView) view.findViewById(R.id.video_title);
    	    		holder.icon   = (ImageView) view.findViewById(R.id.video_icon);
	    	    		    	                	    	                	    	    
    	    		final Video video = mItems.get(position);
    	    		// Html.fromHtml turns entities and tags in the title into plain text before it
    	    		// is shown.
    	    		holder.titulo.setText(Html.fromHtml(video.getTitulo()).toString());
    	    		try {
        	    		ImageLoader.getInstance().displayImage(video.getImagen_alta(),holder.icon , mOptions);
        	    	} catch (Exception e) {
        	    		e.printStackTrace();
        	    	}
	    		} catch(Exception e) {
	    			e.printStackTrace();
	    		}
	    		break;
        }
		
		return view;
	}
	
	private static class ViewHolder {
		private TextView titulo;
		private ImageView icon;
		private LinearLayout publi;
		private InReadAdView melsadex;
	}
    
	/**
	 * Requests one Ad Manager banner into the row's publiListLayout, which is emptied first so
	 * nothing is shown until an ad loads.
	 */
	public void adRequest(final View view, final ViewHolder holder, final int position) {
		final LinearLayout layout = (LinearLayout) view.findViewById(R.id.publiListLayout);	
        clearView(layout);
        
		try {	
	        final PublisherAdView mPublisherAdView = new PublisherAdView(mContext);
	        mPublisherAdView.setAdSizes(AdManager.getAdSizeToCall());
	        
	        PublisherAdRequest adRequest = null;
	        
	        // A size of 1x1 from getAdSizeToCall means no banner is requested; the layout is
	        // simply cleared.
	        if(!(mPublisherAdView.getAdSize().equals(new AdSize(1, 1)))) {
		        if(Constants.PUBLI_PERSONALIZADA) {
		        	
		        	// The list tag is the 1-based slot of the banner: with listBanner {3, 8},
		        	// position 8 sends "2".
		        	adRequest = new PublisherAdRequest.Builder()
			        	.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
			        	.addCustomTargeting(AdManager.KEY_TAG_POS, "listado")
			        	.addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(getPosInArray(position)))
			        	.build();
		        	
		        } else {
		        	
		        	final Bundle extras = new Bundle();
		        	// "npa" = "1" is the AdMob network extra that asks for non-personalised ads;
		        	// the targeting keys match the personalised branch.
		        	extras.putString("npa", "1");
		        	
		        	adRequest = new PublisherAdRequest.Builder()
			        	.addNetworkExtrasBundle(AdMobAdapter.class, extras)
			        	.addCustomTargeting(AdManager.KEY_TAG_TYPE, "int")
			        	.addCustomTargeting(AdManager.KEY_TAG_POS, "listado")
			        	.addCustomTargeting(AdManager.KEY_TAG_LIST, String.valueOf(getPosInArray(position)))
			        	.build();
		        }
	
		        // Unit id is "/" followed by the key, the zone and the section id, joined with no
		        // separators.
		        mPublisherAdView.setAdUnitId("/" + Constants.PUBLI_KEY + 
							             	Constants.PUBLI_ZONA + 
							             	mSectionId);
	
		        mPublisherAdView.loadAd(adRequest);
	        
		        mPublisherAdView.setAdListener(new AdListener() {
					@Override
					public void onAdOpened() {
						Log.v("***AdManager***", "loadDfpBanner() -- onAdOpened() -- " + mSectionName + " -- " + contPubli + " -- " + position);
					}
					@Override
					public void onAdLoaded() {
						// Loading an ad lays it out, then caches it in bannerMap, so later getView
						// calls reuse it until the lock expires.
						contPubli++;
						
						printLineAds(layout, mPublisherAdView);
						
						Log.v("***AdManager***", "loadDfpBanner() -- onAdLoaded() -- " + mSectionName + " -- " + contPubli + " -- " + position);
						
						try {
							bannerLock(position, mPublisherAdView);
						} catch(Exception e) {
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
						// holder.publi was set in getView before this call, so the failed request
						// leaves an empty layout.
						if(holder.publi != null) {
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
	 * Adds to the layout, top to bottom: a 2px line, the label, the ad view, and a 2px line with a
	 * 20px top margin. It then sets the background and vertical margins.
	 */
	private void printLineAds(final LinearLayout layout, final View view) {
		
	    LinearLayout.LayoutParams lp_Line = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 2);
	    lp_Line.setMargins(0, 0, 0, 0);
	    
	    LinearLayout.LayoutParams lp_Line_Bottom = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 2);
	    lp_Line_Bottom.setMargins(0, 20, 0, 0);
	    
	    LinearLayout.LayoutParams lp_Text = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
	    lp_Text.setMargins(0, 15, 0, 10);

	    LinearLayout.LayoutParams lp_Layout = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);

	    // The dimension comes back in pixels and the cast drops any fraction for the margins.
	    float yLayout = mContext.getResources().getDimension(R.dimen.item_padding_medium);

	    lp_Layout.setMargins(0, (int)yLayout, 0, (int)yLayout);
	    
	    clearView(layout);
	    
	    final TextView publiText 	= new TextView(mContext);
	    final View publiUpperLine 	= new View(mContext);
	    final View publiBottomLine 	= new View(mContext);

	    publiText.setLayoutParams(lp_Text);
	    publiText.setText("PUBLICIDAD");
	    publiText.setTextColor(Color.parseColor(Constants.PUBLI_TEXT_COLOR));
	    publiText.setTextSize(10);
	    publiText.setGravity(Gravity.CENTER_HORIZONTAL);
	    
	    publiUpperLine.setLayoutParams(lp_Line);
	    publiUpperLine.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));
	    
	    publiBottomLine.setLayoutParams(lp_Line_Bottom);
	    publiBottomLine.setBackgroundColor(Color.parseColor(Constants.PUBLI_LINE_COLOR));
	    
	    layout.addView(publiUpperLine);
	    layout.addView(publiText);

	    // A view can have only one parent, so a cached banner still held by an older row must be
	    // detached first; otherwise addView throws IllegalStateException.
	    if (view.getParent() != null)
	    	((ViewGroup)view.getParent()).removeView(view);
	    
	    layout.addView(view);
	    layout.addView(publiBottomLine);
	    layout.setBackgroundColor(Color.parseColor(Constants.PUBLI_BG_COLOR));
	    layout.setLayoutParams(lp_Layout);
	}
	
	// 1-based index of the position in the banner list, 0 if absent
	private int getPosInArray(int pos) {
		// Linear scan, so the first match wins if an index appears twice.
		for (int cont = 0; cont < listBanner.length; cont++) {
			if(pos == listBanner[cont]) {
				return cont + 1;
			}
		}
		return 0;
	}
	
	// Keeps the loaded banner for this position until the global timer expires
	private void bannerLock(final int pos, PublisherAdView view) {
		
		Log.v("***AdManager***", "Bloqueo pos -- " + pos + " -- " + mSectionName);
		
		// Holds this position's banner so later getView calls reuse it instead of requesting
		// again.
		bannerMap.put(pos, view);
		
		(new Handler()).postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        	// Stores null rather than removing the key; getView treats both cases the same and
	        	// requests a new banner.
	        	bannerMap.put(pos, null);
	        	Log.v("***AdManager***", "Desbloqueo pos -- " + pos + " -- " + mSectionName);
	        }
	    }, Constants.PUBLI_TIMER_GLOBAL);
	}
	
	/**
	 * Zero margins and no children make an empty ad row take no visible space beyond the layout
	 * itself; a null layout is ignored.
	 */
	private void clearView(final LinearLayout layout) {
		if(layout != null) {
	    	final LinearLayout.LayoutParams lp_Layout = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
	    	lp_Layout.setMargins(0, 0, 0, 0);
	    	layout.setLayoutParams(lp_Layout);
	    	layout.removeAllViews();
		}
	}	
}
