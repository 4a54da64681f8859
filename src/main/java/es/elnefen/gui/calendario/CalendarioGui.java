/*
 * Shows a section's race calendar as a list with two tabs, grand prix and test, each loaded by its
 * own AsyncTask. In onPreExecute each task checks whether Datos.getListaLectura() already holds a
 * non-empty list under the section id plus "_gpremios" or "_test". The background step then either
 * parses the URL from the arguments or reuses that cached list. On the UI thread the task stores a
 * clone back, picks an optional Melsadex row and sets a new GPremiosAdapter. The tab buttons and
 * both tasks share the Melsadex row and lock fields. Tapping a row opens GPremioDetailActivity
 * with the tapped position minus the ad rows before it.
 */
package es.elnefen.gui.calendario;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import es.elnefen.adapters.list.GPremiosAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.model.calendario.GPremio;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.xml.parsers.GPremiosParser;
import es.briravel.thef1.R;

import java.util.ArrayList;

public class CalendarioGui extends Fragment implements AdapterView.OnItemClickListener {

	/**
	 * The list stays INVISIBLE from each task's onPreExecute until a load returns a non-empty
	 * list.
	 */
	private ListView 				mListView;
	/**
	 * mProgress covers loading, and mSinContenido is shown when a load yields null or an empty
	 * list, or throws.
	 */
	private RelativeLayout 			mProgress, mSinContenido;

    private GPremiosAdapter mGPremiosAdapter;
    private Context         mContext;

    /**
     * mIdSeccion also prefixes the cache keys and the tracking tags.
     */
    private String           mIdSeccion, mNombreSeccion;
    /**
     * mUrlGPremios feeds the grand prix parser and mUrlTest feeds the test parser.
     */
    private String           mUrlGPremios, mUrlTest;
    /**
     * mLockMelsadex stays true once a Melsadex slot has been placed in a list, so later loads build the
     * adapter with whatever mMelsadexPosition holds then.
     */
    private boolean			 mLecturaGPremios = false, mLecturaTest = false, mLockMelsadex;
    /**
     * mMelsadexPosition is the list row reserved for the Melsadex ad, or -1 when none; the tab buttons
     * reset it before each reload.
     */
    private int				 mMelsadexPosition;

    /**
     * Each tab's selected state marks which list is showing; onItemClick reads mTagTest to flag
     * test entries.
     */
    private TextView mTagGPremios, mTagTest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendario_gui, container, false);
		
		// Kept for the parsers, the adapters and the detail Intent built in onItemClick.
		mContext = getContext();
        Bundle bundle = getArguments();
        if (bundle != null){
            mIdSeccion = bundle.getString("id_seccion");
            mNombreSeccion = bundle.getString("nombre_seccion");
            mUrlGPremios = bundle.getString("url_seccion");
            mUrlTest = bundle.getString("url_seccion2");
        }
		mProgress = (RelativeLayout) view.findViewById(R.id.progress);
		// Shown at once, so a section that does not load on creation keeps showing the progress
		// view.
		mProgress.setVisibility(View.VISIBLE);
		mSinContenido = (RelativeLayout) view.findViewById(R.id.sin_contenido);
		mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setSelector(R.drawable.selector_listview);
		mListView.setOnItemClickListener(this);
		mListView.setFriction(0.8f);
        mTagGPremios = (TextView) view.findViewById(R.id.tag_gpremios);
        mTagTest = (TextView) view.findViewById(R.id.tag_test);

		// With non-personalised ads the Melsadex lookup is skipped from the start.
		mLockMelsadex = (Constants.PUBLI_PERSONALIZADA) ? false : true;

        // Only the section currently shown loads on creation. Any other instance stays on the
        // progress view until the test tab is tapped, because the grand prix tab starts selected
        // and ignores taps.
        if(ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mIdSeccion)){
            new GPremiosTask().execute();
        }

        mTagGPremios.setSelected(true);

        //Boton para mostrar el calendario de GranPremios
        mTagGPremios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard keeps a tap on the active tab from starting a second load.
                if(!mTagGPremios.isSelected()){
                    mTagGPremios.setSelected(true);
                    mTagTest.setSelected(false);
                    String tag = mIdSeccion + ".gpremios";
                    TrackingManager.tagView(getActivity(), tag);
                    // Resetting to -1 means that, once mLockMelsadex is true, the test task builds
                    // its adapter with -1. Before any tap the field holds its default of 0.
                    mMelsadexPosition = -1;
                    new GPremiosTask().execute();
                }
            }
        });

        //Botón para ver el calendario de Test
        mTagTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mTagTest.isSelected()){
                    mTagGPremios.setSelected(false);
                    mTagTest.setSelected(true);
                    String tag = mIdSeccion + ".test";
                    TrackingManager.tagView(getActivity(), tag);
                    mMelsadexPosition = -1;
                    new TestTask().execute();
                }
            }
        });
			
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View childView, 
			int pos, long id) {
		
		Intent intent = new Intent(mContext, GPremioDetailActivity.class);
		// Adapter rows include ad banners, so getResta removes those before the tapped row to give
		// an index into the data list; with banners at 3 and 8, row 5 becomes 4.
		intent.putExtra("posicion", pos-getResta(pos));
        intent.putExtra("id_seccion", mIdSeccion);
        intent.putExtra("nombre_seccion", mNombreSeccion);
        // is_test is put only when the test tab is active; otherwise the extra is absent.
        if(mTagTest.isSelected()) intent.putExtra("is_test", true);
        startActivity(intent);
    }

    /**
     * Counts the banner rows before position, reading AdManager.getListBannerAux() as banner row
     * numbers, and returns 0 when ads are disabled or the array is empty. The count is right only
     * if the array is ascending. With {3, 8}, position 3 gives 0 and position 8 gives 1, since a
     * banner at the same row is not counted. Position 10 gives 2 through the past-the-last check.
     */
    public int getResta(int position){
        if(Constants.PUBLI_ENABLED){
            int[] listaAux = AdManager.getListBannerAux();
            for(int i=0; i< listaAux.length; i++){
                if(position == listaAux[i] || position < listaAux[i]){
                    return i;
                }else if(position > listaAux[listaAux.length-1]){
                    return listaAux.length;
                }
            }
        }
        return 0;
    }

    /**
     * Loads the test calendar. It mirrors GPremiosTask except that it keeps the current
     * mMelsadexPosition instead of clearing it before the Melsadex lookup.
     */
    private class TestTask extends AsyncTask<Void, Void, ArrayList<GPremio>> {

        /**
         * Starts empty, so a parse exception still returns a non-null empty list, which
         * onPostExecute treats as no content.
         */
        ArrayList<GPremio> calendarioTest = new ArrayList<>();

        @SuppressWarnings("unchecked")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgress.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);

            //Comprobación de existencia de lectura
            try{
                // With no cached entry the value is null and size() throws; the catch leaves
                // mLecturaTest unchanged. Once set true the flag is never cleared, so later test
                // loads only read the cache.
                ArrayList<GPremio> list = (ArrayList<GPremio>) Datos.getListaLectura().get(mIdSeccion + "_test");
                if(list.size() > 0) mLecturaTest = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected  ArrayList<GPremio> doInBackground(Void... params) {
            try {

                //Comprobacion de existencia para Test
                if(!mLecturaTest){
                    // A null list from the parser reaches onPostExecute, which treats it as no
                    // content.
                    GPremiosParser parser = new GPremiosParser(mContext, mUrlTest, "test", 1);
                    parser.parse();
                    calendarioTest = parser.getListaGPremios();
                }else{
                    // Reuses the clone stored by an earlier successful onPostExecute.
                    calendarioTest = (ArrayList<GPremio>) Datos.getListaLectura().get(mIdSeccion + "_test");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return calendarioTest;
        }

        @Override
        protected void onPostExecute(ArrayList<GPremio>  result) {

            try{
                // Only a non-empty result replaces the cache and the adapter. Otherwise the
                // previous adapter stays set, but the list remains INVISIBLE.
                if(result != null && result.size() > 0){

                    //Se guarda la lectura para Test
                    Datos.getListaLectura().put(mIdSeccion + "_test", (ArrayList<?>) result.clone());

                    //Comprobación de Melsadex
                    if (!mLockMelsadex){
                        for(int i=0; i<Constants.PUBLI_BANNER_LIST_AUX.length; i++){
                            // The scan stops at the first missing size entry; the first size
                            // containing "t" gives the Melsadex row from the matching
                            // PUBLI_BANNER_LIST_AUX entry.
                            if (!Constants.PUBLI_ARRAY || Constants.PUBLI_SIZES[i] == null) break;
                            if (Constants.PUBLI_SIZES[i].contains("t")){
                                // A non-numeric entry makes parseInt throw, and the outer catch
                                // then shows the no-content view instead of the list.
                                mMelsadexPosition = Integer.parseInt(Constants.PUBLI_BANNER_LIST_AUX[i]);
                                break;
                            }
                        }
                    }

                    //Montaje del listado de Test
                    mGPremiosAdapter = new GPremiosAdapter(mContext, result, mIdSeccion, mNombreSeccion, mMelsadexPosition);
                    // A new adapter is built on every successful load, so switching tabs replaces
                    // the list rather than adding to it.
                    mListView.setAdapter(mGPremiosAdapter);

                    // Once a Melsadex row has been placed the lookup is not run again for later
                    // loads.
                    if (mMelsadexPosition > 0 && !mLockMelsadex) mLockMelsadex = true;

                    //Configuración de estados generales del listado
                    mListView.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    mSinContenido.setVisibility(View.GONE);

                }else{
                    mProgress.setVisibility(View.GONE);
                    mSinContenido.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                // Any exception while caching, finding the Melsadex row or setting the adapter
                // ends on the no-content view.
                mProgress.setVisibility(View.GONE);
                mSinContenido.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the grand prix calendar under the "_gpremios" key with its own URL and parser
     * arguments. It differs from TestTask mainly by clearing mMelsadexPosition before the lookup.
     */
    private class GPremiosTask extends AsyncTask<Void, Void, ArrayList<GPremio>> {

		ArrayList<GPremio> calendarioGPremios = new ArrayList<>();

		@SuppressWarnings("unchecked")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgress.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);

            //Comprobación de existencia de lectura
            try{
                ArrayList<GPremio> list = (ArrayList<GPremio>) Datos.getListaLectura().get(mIdSeccion + "_gpremios");
                // As in TestTask, a missing entry throws here and is caught, and mLecturaGPremios
                // is not reset once it is true.
                if(list.size() > 0) mLecturaGPremios = true;
            }catch (Exception e){
                e.printStackTrace();
            }
		}
		@SuppressWarnings("unchecked")
		@Override
		protected  ArrayList<GPremio> doInBackground(Void... params) {
			try {

				//Comprobacion de existencia para Calendario de GranPremios
				if(!mLecturaGPremios){
					// Runs off the UI thread; any exception returns the initially empty list.
					GPremiosParser parser = new GPremiosParser(mContext, mUrlGPremios, "gp", 0);
		            parser.parse();
		            calendarioGPremios = parser.getListaGPremios();
				}else{
		            calendarioGPremios = (ArrayList<GPremio>) Datos.getListaLectura().get(mIdSeccion + "_gpremios");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return calendarioGPremios;
		}
		@Override
		protected void onPostExecute(ArrayList<GPremio>  result) {

			try{
				if(result != null && result.size() > 0){

					//Se guarda la lectura para Calendario de GranPremios
					Datos.getListaLectura().put(mIdSeccion + "_gpremios", (ArrayList<?>) result.clone());

                    // Unlike the test task, the grand prix task clears the Melsadex row before
                    // searching, so a locked state builds the adapter with no Melsadex row.
                    mMelsadexPosition = -1;
                    //Comprobación de Melsadex
                    if (!mLockMelsadex){
                        // If the first PUBLI_SIZES entry containing "t" is at index 1,
                        // mMelsadexPosition becomes PUBLI_BANNER_LIST_AUX[1] parsed as an int.
                        for(int i=0; i<Constants.PUBLI_BANNER_LIST_AUX.length; i++){
                            if (!Constants.PUBLI_ARRAY || Constants.PUBLI_SIZES[i] == null) break;
                            if (Constants.PUBLI_SIZES[i].contains("t")){
                                mMelsadexPosition = Integer.parseInt(Constants.PUBLI_BANNER_LIST_AUX[i]);
                                break;
                            }
                        }
                    }
					
					//Montaje del listado de GranPremios
                    mGPremiosAdapter = new GPremiosAdapter(mContext, result, mIdSeccion, mNombreSeccion, mMelsadexPosition);
		            mListView.setAdapter(mGPremiosAdapter);

                    //Comprobación de Melsadex
                    if (mMelsadexPosition > 0 && !mLockMelsadex) mLockMelsadex = true;

					//Configuración de estados generales del listado
					mListView.setVisibility(View.VISIBLE);
					mProgress.setVisibility(View.GONE);
					mSinContenido.setVisibility(View.GONE);

				}else{
					mProgress.setVisibility(View.GONE);
					mSinContenido.setVisibility(View.VISIBLE);
				}
			}catch (Exception e){
				mProgress.setVisibility(View.GONE);
				mSinContenido.setVisibility(View.VISIBLE);
				e.printStackTrace();
			}
		}
	}
}
