/*
 * Shows one section's videos as a list in a fragment and opens the detail screen for a tapped
 * video. onCreateView reads the section id, name and JSON URL from the arguments, and it starts
 * VideoTask only for the section that ElnefenGui records as current. When online, VideoTask
 * downloads the section JSON into SharedPreferences, then always parses the stored copy, so the
 * last saved response also serves offline. The parsed list is kept in mItems and cached in Datos,
 * and onItemClick indexes mItems with the row adjusted by getResta.
 */
package es.elnefen.gui.video;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import es.elnefen.adapters.list.VideoAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.json.JsonManager;
import es.elnefen.model.video.Video;
import es.elnefen.model.video.VideoResponse;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.utils.ConnectionManager;
import es.briravel.thef1.R;

import java.util.ArrayList;

public class VideoGui extends Fragment implements AdapterView.OnItemClickListener {
	// Atributos
	private ListView mListVideos;
	private RelativeLayout mProgress;
	private RelativeLayout mSinContenido;

	private Context mContext;
	private String mNombreSeccion;
	private String mUrlSeccion;
	private String mIdSeccion;
	/**
	 * Holds the videos currently bound; onItemClick reads the id and title from it, while the
	 * adapter gets its own copy.
	 */
	private ArrayList<Video> mItems = new ArrayList<>();
	/**
	 * True when Datos already holds videos for the section. It only skips the download; the list
	 * is still parsed from preferences.
	 */
	private boolean mLectura=false;
	/**
	 * Same lock as in the news list: it starts on unless PUBLI_PERSONALIZADA is set and turns on
	 * after a positive melsadex.
	 */
	private boolean mLockMelsadex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Seteamos el layout
		View mView = inflater.inflate(R.layout.video_gui, container, false);
		mContext = getActivity();

		// Obtenemos los datos del lanzador
		Bundle extras = getArguments();
		if(extras != null){
			mNombreSeccion = extras.getString("nombre_seccion");
			mIdSeccion = extras.getString("id_seccion");
			mUrlSeccion = extras.getString("url_seccion");		
		}

		mProgress = (RelativeLayout)mView.findViewById(R.id.progress);
		mProgress.setVisibility(View.VISIBLE);

		mSinContenido = (RelativeLayout) mView.findViewById(R.id.sin_contenido);

		// Cargamos el listView
		mListVideos = (ListView) mView.findViewById(android.R.id.list);
		mListVideos.setOnItemClickListener(this);
        mListVideos.setSelector(R.drawable.selector_listview);
		mListVideos.setFriction(0.8f);

		mLockMelsadex = !Constants.PUBLI_PERSONALIZADA;

		// Fragments built for other pages skip loading and keep the spinner showing.
		if (ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mIdSeccion))
			new VideoTask().execute();

		return mView;
	}

	// ASyncTask para cargar el listView
	private class VideoTask extends AsyncTask<String,Void,ArrayList<Video>>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{
				// A missing entry makes size() throw; the catch leaves mLectura false, so the JSON
				// is downloaded.
				if(Datos.getListaLectura().get(mIdSeccion).size()>0){
					mLectura=true;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		@Override
		protected ArrayList<Video> doInBackground(String... params) {
			try {
				SharedPreferences.Editor editor = ElnefenGui.prefs.edit();
				// One preference key per section, e.g. id portada gives videosportada.json.
				String videoJson = "videos"+mIdSeccion +".json";
				if(ConnectionManager.isOnline() && !mLectura){
					// A failed download keeps whatever JSON was saved earlier under the same key.
					try{
						editor.putString(videoJson,JsonManager.readJsonFromUrlAsString(mUrlSeccion));
						// apply updates the in-memory preferences at once, so the read below sees
						// the new JSON before it reaches disk.
						editor.apply();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				Gson gson = new Gson();
				// If the saved JSON does not parse into a response with videos, the exception is
				// caught and null is returned, which shows the no-content panel.
				String jsonGuardado = ElnefenGui.prefs.getString(videoJson,"");
				// Cargamos la respuesta del Json Parseado para obtener los videos
				VideoResponse resp = gson.fromJson(jsonGuardado, VideoResponse.class);
				// Devolvemos el array de videos
				return resp.getVideos();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(ArrayList<Video> result) {
			try{
				if(result!=null && result.size()>0){
					// Caches a shallow copy in Datos under the section id, which makes later runs
					// skip the download.
					Datos.getListaLectura().put(mIdSeccion, (ArrayList<Video>) result.clone());
					mItems = result;

					// Cargamos el melsadex
					int melsadex = -1;
					if (!mLockMelsadex){
						// This is the same melsadex scan as the news list: the first size entry
						// containing "t" gives the banner value, and the scan stops at a null
						// size.
						for(int i=0; i < Constants.PUBLI_BANNER_LIST.length && Constants.PUBLI_ARRAY; i++){
							if( Constants.PUBLI_SIZES[i] == null )
								break;
							if( Constants.PUBLI_SIZES[i].contains( "t" ) ){
								melsadex = Integer.parseInt( Constants.PUBLI_BANNER_LIST[i] );
								break;
							}
						}
					}

					// Cargamos el adapter
					VideoAdapter adaptador = new VideoAdapter(mContext, (ArrayList<Video>) mItems.clone(), mIdSeccion, mNombreSeccion, melsadex);					
					mListVideos.setAdapter(adaptador);

					// Locks only after a positive value, as in the news list.
					if( melsadex > 0 && !mLockMelsadex ){
						mLockMelsadex = true;
					}	

					mProgress.setVisibility(View.GONE);

				}else{
					mProgress.setVisibility(View.GONE);
					mSinContenido.setVisibility(View.VISIBLE);
				}
			} catch(Exception ex){
				mProgress.setVisibility(View.GONE);
				mSinContenido.setVisibility(View.VISIBLE);
				ex.printStackTrace();
			}		 
		}
	}



	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		Intent i = new Intent(getActivity(), VideoDetailActivity.class);
		i.putExtra("id_seccion", mIdSeccion);
		i.putExtra("nombre_seccion", mNombreSeccion);
		// The row minus the banners before it picks the video; the same index serves for both the
		// id and the title.
		i.putExtra("id_video", mItems.get(position-getResta(position)).getId());
		i.putExtra("titulo_video", mItems.get(position-getResta(position)).getTitulo());
		startActivity(i);
	}

	/**
	 * Same counting as in the news list: with banners {3, 8}, row 5 maps to 1 and row 10 to 2; it
	 * is 0 when ads are off.
	 */
	public int getResta(int position){
		int resta = 0; 
		if (Constants.PUBLI_ENABLED){
			// Obtenemos la resta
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
}
