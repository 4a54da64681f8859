/*
 * Shows one section's news as a list inside a fragment, with a circuit banner above it on the
 * portada section. onCreateView reads the section id and name from the arguments and tunes the
 * list. It starts RssTask only when that section is the one ElnefenGui records as current. RssTask
 * either fetches and parses the feed and splices in a native item, or reuses the list that Datos
 * already holds for the section. It then caches a copy in Datos and binds one of two adapters. A
 * tap maps the row back to a news index with getResta before opening the detail screen.
 */
package es.elnefen.gui.rss;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.elnefen.adapters.list.RssAdapter;
import es.elnefen.adapters.list.RssDestacadoAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.json.JsonManager;
import es.elnefen.model.image.Image;
import es.elnefen.model.rss.Noticia;
import es.elnefen.nativehearst.NativeImage;
import es.elnefen.nativehearst.NativeRss;
import es.elnefen.params.ParamsManager;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.utils.FechasManager;
import es.elnefen.xml.parsers.RssParser;
import es.briravel.thef1.R;

import java.util.ArrayList;

public class RssGui extends Fragment implements AdapterView.OnItemClickListener {
	private ListView mListRss;
	private RelativeLayout mProgress;
	private RelativeLayout mSinContenido;

	private String mIdSeccion;
	private String mNombreSeccion;
	private Context mContext;
	private View mView;
	/**
	 * True when the bound list holds the item with id native; set by insertNative or by scanning a
	 * reused list, and passed to both adapters.
	 */
	private boolean mNativeElnefen;
	/**
	 * Set by onPreExecute when Datos already holds a non-empty list for this section, which makes
	 * doInBackground skip the network.
	 */
	private boolean mLectura = false;
	private boolean mLockMelsadex;
	private LinearLayout bannerCircuito;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.rss_gui, container, false);
		mContext = getActivity();

		// Obtenemos los datos del lanzador
		Bundle extras = getArguments();
		if(extras != null){
			mIdSeccion = extras.getString("id_seccion");
			mNombreSeccion = extras.getString("nombre_seccion");						
		}
		// Cargamos el progress
		mProgress = (RelativeLayout)mView.findViewById(R.id.progress);
		mProgress.setVisibility(View.VISIBLE);		
		mSinContenido = (RelativeLayout) mView.findViewById(R.id.sin_contenido);
		mListRss = (ListView)mView.findViewById(android.R.id.list);
		mListRss.setOnItemClickListener(this);
        mListRss.setSelector(R.drawable.selector_listview);
		// si es el rss destacado aceleramos el scroll
		if (ParamsManager.getSection(mIdSeccion).getType().equalsIgnoreCase("rssdestacado"))
			mListRss.setFriction(ViewConfiguration.getScrollFriction() * 10);
		else
			mListRss.setFriction(0.8f);

		// The lock starts on when personalised advertising is off, so in that case no melsadex
		// position is searched for and the adapters get -1.
		mLockMelsadex = !Constants.PUBLI_PERSONALIZADA;
		// Cargamos el banner del circuito
		bannerCircuito = (LinearLayout)mView.findViewById(R.id.circuitoActual);		
		// Only the section with id portada shows the circuit banner; elsewhere it is INVISIBLE,
		// which still keeps its layout space.
		if(mIdSeccion.equalsIgnoreCase("portada"))
			showCircuito();
		else
			bannerCircuito.setVisibility(View.INVISIBLE);

		// Fragments built for other pages only inflate their views and leave the progress spinner
		// showing.
		if (ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mIdSeccion))
			new RssTask().execute();

		return mView;
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, doInBackground off it; they exchange
	 * mLectura and mNativeElnefen through the fragment's fields.
	 */
	private class RssTask extends AsyncTask<Void,Void,ArrayList<Noticia>>{
		/**
		 * insertNative adds to this field, so doInBackground must assign the parsed list to it
		 * before calling insertNative.
		 */
		ArrayList<Noticia> listaNoticias = new ArrayList<Noticia>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.setVisibility(View.VISIBLE);
			// A missing entry for the section makes size() throw; the catch leaves mLectura false,
			// so the feed is fetched.
			try{
				if(Datos.getListaLectura().get(mIdSeccion).size()>0){
					mLectura=true;
				}			
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		protected ArrayList<Noticia> doInBackground(Void... params) {
			try {
					
				if(!mLectura){					
					RssParser rssParser = new RssParser(getContext(), ParamsManager.getSection(mIdSeccion).getUrl(), mIdSeccion);
					rssParser.parse();
					listaNoticias = rssParser.getListaNoticias();
					insertNative();
				}
				else{
					listaNoticias = Datos.getListaLectura().get(mIdSeccion);
					// The stored copy keeps the native item of the fetch that stored it.
					for(Noticia noticia : listaNoticias)
						if("native".equals(noticia.getId())) mNativeElnefen = true;
				}
				// Any exception above returns null instead, which onPostExecute shows as the
				// no-content panel.
				return listaNoticias;
			} catch (Exception e) {
				return null;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ArrayList<Noticia> result) {
			try{
				if(result!=null && result.size()>0){
					// Stores a shallow copy, so later changes to the list given to the adapter do
					// not alter the cached list; a reused copy keeps its native item.
					Datos.getListaLectura().put(mIdSeccion, (ArrayList<Noticia>) result.clone());

					// Cargamos el melsadex
					int melsadex = -1;
					// Example: PUBLI_SIZES {"b","t"} with PUBLI_BANNER_LIST {"3","7"} skips index
					// 0 and yields melsadex 7.
					if (!mLockMelsadex){
						// Takes the banner value for the first size entry containing "t"; the scan
						// stops at the first null size or when PUBLI_ARRAY is false. Without a
						// match, melsadex stays -1.
						for(int i=0; i < Constants.PUBLI_BANNER_LIST.length && Constants.PUBLI_ARRAY; i++){
							if( Constants.PUBLI_SIZES[i] == null )
								break;
							if( Constants.PUBLI_SIZES[i].contains( "t" ) ){
								melsadex = Integer.parseInt( Constants.PUBLI_BANNER_LIST[i] );
								break;
							}
						}
					}

					// The featured type gets RssDestacadoAdapter and every other type gets
					// RssAdapter, both with the same list, native flag and melsadex.
					if (ParamsManager.getSection(mIdSeccion).getType().equalsIgnoreCase("rssdestacado")){
						RssDestacadoAdapter adapter = new RssDestacadoAdapter(mContext, result, 
								mIdSeccion, mNombreSeccion, mNativeElnefen, melsadex);
						mListRss.setAdapter(adapter);					
					}
					else {
						RssAdapter adapter = new RssAdapter(mContext, result, 
								mIdSeccion, mNombreSeccion, mNativeElnefen, melsadex);
						mListRss.setAdapter(adapter);					
					}

					// The lock is set only when a positive melsadex position was found, so a later
					// run without a match can still look again.
					if( melsadex > 0 && !mLockMelsadex ){
						mLockMelsadex = true;
					}	

					mProgress.setVisibility(View.GONE);
				}else{
					// A null or empty result replaces the spinner with the no-content panel.
					mProgress.setVisibility(View.GONE);
					mSinContenido.setVisibility(View.VISIBLE);
				}
			} catch(Exception ex){
				// An exception while binding falls back to the same no-content panel.
				mProgress.setVisibility(View.GONE);
				mSinContenido.setVisibility(View.VISIBLE);
				ex.printStackTrace();
			}		 
		}		

		/**
		 * Builds one Noticia with id native from the JSON at the section's native URL and inserts
		 * it into listaNoticias. The add is the last step, so a failure anywhere leaves the parsed
		 * list unchanged.
		 */
		private void insertNative(){
			try {
				String mUrlSeccion = ParamsManager.getSection(mIdSeccion).getNativeSection().getUrl();
				// A negative configured position is clamped to 0. A position larger than the list
				// size makes add throw, which is caught below and resets mNativeElnefen.
				int mPosSeccion = (ParamsManager.getSection(mIdSeccion).getNativeSection().getPos() >= 0 ? ParamsManager.getSection(mIdSeccion).getNativeSection().getPos() : 0);
				
				// A null or empty URL means no native item. mNativeElnefen is set before the fetch
				// so that the catch can clear it on any failure.
				if(mUrlSeccion != null && !mUrlSeccion.equalsIgnoreCase("")){				
					mNativeElnefen = true;
					String mRespuesta = JsonManager.readJsonFromUrlAsString(mUrlSeccion);
					Gson gson = new Gson();
					NativeRss nativeRss = gson.fromJson(mRespuesta, NativeRss.class);
					
					Noticia noticia = new Noticia();
					
					noticia.setId("native");
					// The square image fills both the square and the landscape photo slots.
					noticia.setFotoCua(nativeRss.getImage_cua_a());
					noticia.setFotoApaisada(nativeRss.getImage_cua_a());
					noticia.setTitulo(nativeRss.getTitulo());
					noticia.setEntradilla(nativeRss.getEntradilla());
					noticia.setTexto(nativeRss.getTexto());
					// Any tipo other than galeria, compared ignoring case, becomes articulo; a
					// null tipo throws and drops the native item.
					if(nativeRss.getTipo().equalsIgnoreCase("galeria"))
						noticia.setTipo("galeria");
					else 
						noticia.setTipo("articulo");
					noticia.setExtra(nativeRss.getExtra());
					
					ArrayList<Image> imagenes = new ArrayList<Image>();
					for(int i=0; i<nativeRss.getImagenes().size(); i++){
						NativeImage nativeImage = nativeRss.getImagenes().get(i);
						
						Image image = new Image();
						image.setTitulo(nativeImage.getTitulo());
						image.setTexto(nativeImage.getTexto());
						// Each native image maps its share link to the image URL and its mini and
						// full variants to the two photo sizes.
						image.setUrl(nativeImage.getCompartir());
						image.setFotoMini(nativeImage.getImage_min_a());
						image.setFotoFull(nativeImage.getImage_full_a());
						
						imagenes.add(image);
					}
					noticia.setImagenes(imagenes);
					
					// Example: a position of 2 in a ten-item feed makes the native item the third
					// row and shifts old items 2 to 9 to 3 to 10.
					listaNoticias.add(mPosSeccion, noticia);
				}
			} catch (Exception e) {
				mNativeElnefen = false;
				e.printStackTrace();
			}		
		}

	}


	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		Intent i = new Intent(getActivity(), RssDetailActivity.class);
		// Subtracts the banner rows before the tap, so posicion indexes the news list rather than
		// the adapter row.
		i.putExtra("posicion", position-getResta(position));
		i.putExtra("nombre_seccion", mNombreSeccion);
		i.putExtra("id_seccion", mIdSeccion);
		startActivity(i);
	}	

	/**
	 * Returns the index of the first banner position at or after the row, the banner count when
	 * the row is past the last banner, and 0 when ads are off or the list is empty. Example with
	 * banners {3, 8}: row 2 gives 0, row 5 gives 1 and row 10 gives 2.
	 */
	public int getResta(int position){
		int resta = 0;

		if (Constants.PUBLI_ENABLED){
			int[] listBanner = AdManager.getListBanner();
			for (int j = 0; j < listBanner.length; j++) {
				if (position == listBanner[j] ||  position < listBanner[j])
					return j;
				if (position > listBanner[listBanner.length-1])
					return listBanner.length;
			}
		}
		return resta;
	}

	/**
	 * Fills the banner from the current GP in Datos and wires its tap to move the activity's pager
	 * to the live special's page. The cast needs the host activity to be an ElnefenGui.
	 */
	public void showCircuito(){		
		// On Click
		bannerCircuito.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				((ElnefenGui)getActivity()).mViewPager.setCurrentItem(ParamsManager.getEspeciales().getPosLive());
			}
		});
		// Without a current GP the banner stays hidden and the list keeps its layout-file
		// position.
		if(Datos.getGPActual() == null)
			bannerCircuito.setVisibility(View.INVISIBLE);
		else {
			// colocamos la lista debajo del banner del circuito
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// These new params replace the list's params from the layout file, so only this BELOW
			// rule and the MATCH_PARENT sizes remain.
			layoutParams.addRule(RelativeLayout.BELOW, R.id.circuitoActual);	
			mListRss.setLayoutParams(layoutParams);

			// The same placeholder shows while loading and for a missing or failed image; images
			// are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.resource_list_small)
			.showImageForEmptyUri(R.drawable.resource_list_small)
			.showImageOnFail(R.drawable.resource_list_small)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();

			ImageView imagenCircuito = (ImageView)mView.findViewById(R.id.fotoCircuito);
			TextView nombreCircuito = (TextView) mView.findViewById(R.id.nombreCircuito);
			TextView textGp = (TextView) mView.findViewById(R.id.textGp);

			// An exception skips the remaining steps in the try but not the live check below.
			try {
				ImageLoader.getInstance().displayImage(Datos.getGPActual().getImagenOriginal() , imagenCircuito, options);
				nombreCircuito.setText(Datos.getGPActual().getTitle());
				textGp.setText(Datos.getGPTexto());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The live icon is hidden whenever FechasManager.isLive is false.
			if(!FechasManager.isLive())
				((ImageView)mView.findViewById(R.id.isLive)).setVisibility(View.INVISIBLE);
		}
	}
}
