/*
 * Shows one image full screen with an optional caption panel. onCreateView reads the image,
 * section id and news title from the arguments. It loads the full-size photo through Universal
 * Image Loader and renders the caption as HTML in a WebView, inside a panel that an arrow switches
 * between a short and a full-screen height. The panel follows the host ImageDetailActivity's
 * mTextoVisible flag: hideOrShowText flips that flag and logs a zoom event, while showOrHidden
 * only applies the current flag. showOrHidden runs on each local broadcast whose action comes from
 * the "broadcast" argument; that receiver is registered with the view and unregistered in
 * onDestroyView.
 */
package es.elnefen.gui.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import es.elnefen.model.image.Image;
import es.elnefen.statics.Constants;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.view.customImageView.touch.LazyImageViewTouchable;
import es.briravel.thef1.R;

public class ImageDetailFragment extends Fragment {

	private Image mImagen;

	private String mIdSeccion;
	
	private boolean mZoomed = false;

	private RelativeLayout mScrollTexto;

	private ImageView mImgFlecha;

	private boolean mDesplegado = false;
	
	private RelativeLayout mSinContenido;
	
	private boolean mShowText = true;
	
	private String mTituloNoticia;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.image_detail_fragment, container, false);
		final Bundle args = getArguments();
		if (args != null) {
			mImagen = (Image) args.getSerializable("imagen");
			mIdSeccion = args.getString("id_seccion");
			mTituloNoticia = args.getString("titulo_noticia");
		}
		
		
		// Empty-state view, made visible only when the image load fails or is cancelled.
		mSinContenido = (RelativeLayout) v.findViewById(R.id.sin_contenido);
		
		final ProgressBar bar = (ProgressBar) v.findViewById(R.id.progress_bar);

		final LazyImageViewTouchable imagen = (LazyImageViewTouchable) v
				.findViewById(R.id.imgView);
		imagen.setImageFragment(this);
		imagen.setBar(bar);
		imagen.setFitToScreen(true);

		// Decoded photos are kept in both the memory and the disk cache, so returning to a page
		// does not download the same URL again.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		SharedPreferences pref = getContext().getSharedPreferences("LETRA_PREFERENCES", Context.MODE_PRIVATE);
		

		mScrollTexto = (RelativeLayout) v.findViewById(R.id.scroll);
		mImgFlecha = (ImageView) v.findViewById(R.id.flecha);

		WebView web = (WebView) v.findViewById(R.id.web);
		web.getSettings().setJavaScriptEnabled(true);
		// Text zoom is a percentage read from the "LETRA_SIZE" preference, with 100 (normal size)
		// when nothing is stored.
		web.getSettings().setTextZoom(pref.getInt("LETRA_SIZE", 100));

		// Only a non-empty caption builds the panel; otherwise mShowText is cleared, so later
		// calls to showOrHidden or hideOrShowText never make the panel visible.
		if(!mImagen.getTexto().equalsIgnoreCase("")) {
			web.setBackgroundColor(Color.TRANSPARENT);
			// The title, if any, goes first as an h3 heading, e.g. title "Podio" with text
			// "<p>x</p>" gives "<h3>Podio</h3><p>x</p>".
			String titulo = "";
			if(!mImagen.getTitulo().equalsIgnoreCase(""))
				titulo += "<h3>" + mImagen.getTitulo() + "</h3>";
			
			titulo += mImagen.getTexto();
			
			web.loadDataWithBaseURL(
					null, "<!DOCTYPE html>"
							+ "<head><meta charset=\"UTF-8\" name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"><style type=\"text/css\">"
							
							+ " body {margin-left: 10px; margin-right: 10px; margin-bottom: 10px; margin-top: -15px;}"
							+ " a {color: #FFFFFF; font-weight: bold;}"
							+ " h1,h2,h3,h4,h5,h6 {font-family: 'SourceSansPro-Bold'; font-size: 22px; color: #FFFFFF;}"
							+ " @font-face {font-family: 'Oswald-Bold'; src: url('file:///android_asset/fonts/Oswald-Bold.ttf');}"
							+ " @font-face {font-family: 'SourceSansPro-Bold'; src: url('file:///android_asset/fonts/SourceSansPro-Bold.ttf');}"
							+ " @font-face {font-family: 'SourceSansPro-Regular'; src: url('file:///android_asset/fonts/SourceSansPro-Regular.ttf');}"
							+ " #texto {font-family: 'SourceSansPro-Regular'; font-size: 18px; color: #FFFFFF;} "
							+ "</style></head>"
							+ "<body><div id=\"texto\">"
							+ titulo
							+ "</div></body>"
							+ "</html>", "text/html", "UTF-8", "null");

			mImgFlecha.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Reacts only to the press, and returning true consumes the whole gesture so
					// it does not reach the views underneath.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// When expanded, the panel shrinks back to the frontpage_image dimension,
						// stays anchored to the bottom, and the arrow points up.
						if (mDesplegado) {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									(int) getResources().getDimension(
											R.dimen.frontpage_image));

							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

							mScrollTexto.setLayoutParams(params);
							mDesplegado = false;
							mImgFlecha.setImageResource(R.drawable.arrow_up);
						}

						else {
							// When collapsed, the panel grows to Constants.heightDisplay, still
							// bottom-aligned, and the arrow points down.
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT,
									Constants.heightDisplay);

							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

							mScrollTexto.setLayoutParams(params);

							mDesplegado = true;
							mImgFlecha.setImageResource(R.drawable.arrow_down);
						}
					}
					return true;
				}
			});
		
		} else {
			mShowText = false;
			mScrollTexto.setVisibility(View.INVISIBLE);
		}
		
		try {
			// The progress bar is hidden on every outcome except start; failure and cancellation
			// also show the empty-state view. Any exception thrown here is printed and the view is
			// still returned.
			ImageLoader.getInstance().displayImage(mImagen.getFotoFull(), imagen, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
					bar.setVisibility(View.GONE);
					mSinContenido.setVisibility(View.VISIBLE);
					
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					
					bar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					bar.setVisibility(View.GONE);
					mSinContenido.setVisibility(View.VISIBLE);
					
				}
			});
		
		} catch (Exception e){
			e.printStackTrace();
		}
		
		imagen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mZoomed) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mZoomed = false;
				} else {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					mZoomed = true;
				}
			}
		});
		
		// Each fragment listens only on the action named by its own "broadcast" argument.
		if(args != null) {
			LocalBroadcastManager.getInstance(getActivity())
					.registerReceiver(mMessageReceiver, new IntentFilter(args.getString("broadcast")));
		}

		return v;
	}

	@Override
	public void onDestroyView() {
		// The receiver registered in onCreateView goes with the view.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroyView();
	}

	/**
	 * Each broadcast re-applies the activity's current text visibility to this page.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showOrHidden();
		}
	};

	/**
	 * Applies the activity's mTextoVisible flag without changing it: visible shows the panel only
	 * if a caption exists, hidden sets it to GONE. The null check skips the work once the fragment
	 * is detached.
	 */
	public void showOrHidden() {

		if (getActivity() != null) {
			if (((ImageDetailActivity) getActivity()).mTextoVisible) {
				if(mShowText)
					mScrollTexto.setVisibility(View.VISIBLE);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				mScrollTexto.setVisibility(View.GONE);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	/**
	 * Toggles the activity's mTextoVisible flag. Showing also reveals the activity's mContador and
	 * marks the image as not zoomed; hiding marks it as zoomed. Each branch logs a "zoom" event,
	 * "out" or "in".
	 */
	public void hideOrShowText() {
		if (getActivity() != null) {
			if (!((ImageDetailActivity) getActivity()).mTextoVisible) {
				if(mShowText)
					mScrollTexto.setVisibility(View.VISIBLE);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				((ImageDetailActivity) getActivity()).mTextoVisible = true;
				((ImageDetailActivity) getActivity()).mContador.setVisibility(View.VISIBLE);
				mZoomed = false;
				
				String imagen = mImagen.getFotoFull();
				// The label joins section, title and the file name after the last slash, e.g.
				// ".../fotos/a.jpg" gives "a.jpg". With no slash, lastIndexOf returns -1 and the
				// whole URL is used.
				TrackingManager.tagEvent("zoom", "out", mIdSeccion + "." + mTituloNoticia + "." + imagen.substring(imagen.lastIndexOf("/")+1));
				
			} else {
				mScrollTexto.setVisibility(View.GONE);
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				((ImageDetailActivity) getActivity()).mTextoVisible = false;
				mZoomed = true;
				
				String imagen = mImagen.getFotoFull();
				TrackingManager.tagEvent("zoom", "in", mIdSeccion + "." + mTituloNoticia + "." + imagen.substring(imagen.lastIndexOf("/")+1));
				
			}
		}
	}

	public Image getImagen() {
		return this.mImagen;
	}

}
