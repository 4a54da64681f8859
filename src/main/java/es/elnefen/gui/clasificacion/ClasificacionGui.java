/*
 * Shows the driver and team standings of one section under two tabs, each loaded by its own
 * AsyncTask. A task first checks Datos.getListaLectura() for a non-empty list under the section id
 * plus "_pilotos" or "_escuderias"; if it finds one it reuses it, otherwise it parses the feed URL
 * from the arguments. On a non-empty result it stores a clone back in that map, picks the row
 * position for an in-list ad, and builds the adapter. Taps open the matching detail activity, with
 * the position shifted by getResta for ad rows.
 */
package es.elnefen.gui.clasificacion;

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

import es.elnefen.adapters.list.EscuderiaAdapter;
import es.elnefen.adapters.list.PilotoAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.gui.ElnefenGui;
import es.elnefen.model.clasificacion.Escuderia;
import es.elnefen.model.clasificacion.Piloto;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.xml.parsers.EscuderiasParser;
import es.elnefen.xml.parsers.PilotosParser;
import es.briravel.thef1.R;

import java.util.ArrayList;

public class ClasificacionGui extends Fragment implements AdapterView.OnItemClickListener {
    
    private Context mContext;
    private TextView mTagPilotos;
    private TextView mTagEscuderias;
    private ListView mListView;
    private String mIdSeccion;
	private String mNombreSeccion;
    private RelativeLayout mProgress;
    private RelativeLayout mSinContenido;
    /**
     * Starts as the negation of Constants.PUBLI_PERSONALIZADA; once a load has placed the ad at a
     * positive position it turns true, so later loads pass -1 to the adapter.
     */
    private boolean mLockMelsadex;
    /**
     * Row index handed to the adapters for the ad, or -1 for none; reset to -1 before every load.
     */
    private int mMelsadexPosition;
    private String mUrlPilotos;
    private String mUrlEscuderias;
    /**
     * Set true once a task finds a cached list; nothing here sets it back to false, so later loads
     * of that tab keep reading the cache.
     */
    private boolean mLecturaPilotos = false;
    private boolean mLecturaEscuderias = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.clasificacion_gui, container, false);
        
        
        mContext = this.getContext();   
        Bundle args = getArguments();
        
        if (args != null) {
        	mIdSeccion = args.getString("id_seccion");
             mNombreSeccion = args.getString("nombre_seccion");
             // Feed for the drivers tab; "url_seccion2" feeds the teams tab.
             mUrlPilotos = args.getString("url_seccion");
             mUrlEscuderias = args.getString("url_seccion2");
        }
        
        mProgress = (RelativeLayout) view.findViewById(R.id.progress);
        mProgress.setVisibility(View.VISIBLE);
         
        mSinContenido = (RelativeLayout) view.findViewById(R.id.sin_contenido);  
        
        // ****** GRID y HEADER *************/
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListView.setSelector(R.drawable.selector_listview);
        mListView.setOnItemClickListener(this);
		// A friction far above the platform default makes flings stop after a short distance.
		mListView.setFriction(0.8f);
        
        // ****** TAGS *************/
        mTagPilotos = (TextView) view.findViewById(R.id.tag_pilotos);
        mTagEscuderias = (TextView) view.findViewById(R.id.tag_escuderias);
        mLockMelsadex = !Constants.PUBLI_PERSONALIZADA;
        
        // Only the section currently shown in ElnefenGui loads on creation, compared without case;
        // otherwise the progress panel stays up until a task runs.
        if (ElnefenGui.SECTION_ACTUAL.equalsIgnoreCase(mIdSeccion))
        	new PilotosTask().execute();
        
        // The drivers tab starts selected, so the click guards below ignore taps on it until the
        // teams tab has been chosen.
        mTagPilotos.setSelected(true);
        mTagPilotos.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                if (!mTagPilotos.isSelected()) {
                    mTagPilotos.setSelected(true);
                    mTagEscuderias.setSelected(false);
                    
                    // ***** TAGGING *************/
        			String nombreTag = mIdSeccion+".pilotos";
        			TrackingManager.tagView(getActivity(), nombreTag);
            
                    // Cleared before each switch; the task sets it again on success.
                    mMelsadexPosition = -1;
                    new PilotosTask().execute();
                }
            }
        });
        
        mTagEscuderias.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                if (!mTagEscuderias.isSelected()) {                    
                    mTagPilotos.setSelected(false);
                    mTagEscuderias.setSelected(true);     
                    
                    // ***** TAGGING *************/
        			String nombreTag = mIdSeccion+".escuderias";
        			TrackingManager.tagView(getActivity(), nombreTag);
                    
                    mMelsadexPosition = -1;
                    new EscuderiasTask().execute();
                }
            }
        });
      
        return view;
    }
    
    private class PilotosTask extends AsyncTask<Void, Void, ArrayList<Piloto>> {
        
        ArrayList<Piloto> clasificacionPilotos = new ArrayList<Piloto>();
        
        @Override
        protected void onPreExecute() {       
            super.onPreExecute();   
            // The list stays hidden until onPostExecute shows it; on an empty result it stays
            // hidden behind the empty panel.
            mProgress.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);     
            
            try {
            	// If the cache lookup throws, the catch leaves mLecturaPilotos as it was, so a
            	// first load parses the feed.
            	if (Datos.getListaLectura().get(mIdSeccion + "_pilotos").size() > 0)
            		mLecturaPilotos = true;
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }

        @Override
        protected ArrayList<Piloto> doInBackground(Void... params) {
            
            try {
            	// Runs off the main thread: either the parser fetches and parses the feed, or the
            	// cached list is read back.
            	if (!mLecturaPilotos) {
					PilotosParser pilotosParser = new PilotosParser(mContext, mUrlPilotos, "pilotos");
					pilotosParser.parse();
					clasificacionPilotos = pilotosParser.getListaPilotos();
				}else {
					clasificacionPilotos = (ArrayList<Piloto>) Datos.getListaLectura().get(mIdSeccion + "_pilotos");
				}
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // After a failure this returns whatever the field holds, at first an empty list, which
            // onPostExecute shows as no content.
            return clasificacionPilotos;
        }

        @Override
        protected void onPostExecute(ArrayList<Piloto> clasificacionPilotos) {
            
            try {
                if (clasificacionPilotos != null && clasificacionPilotos.size() > 0) {
                	// Caches a shallow copy, so the stored list is a different ArrayList from the
                	// one the adapter gets.
                	Datos.getListaLectura().put(mIdSeccion + "_pilotos", (ArrayList<Piloto>) clasificacionPilotos.clone());
                    
                    PilotoAdapter adapter;    
                    
                    mMelsadexPosition = -1;
                    // Unless locked, scans the parallel arrays while PUBLI_ARRAY is set, stopping
                    // at the first null size entry; the first size containing "t" supplies the ad
                    // row, e.g. PUBLI_BANNER_LIST_AUX[1] = "5" yields position 5.
                    if (!mLockMelsadex)    
                        for (int i=0; i<Constants.PUBLI_BANNER_LIST_AUX.length && Constants.PUBLI_ARRAY && Constants.PUBLI_SIZES[i] != null; i++)
                    	    if (Constants.PUBLI_SIZES[i].contains("t")) {
                                mMelsadexPosition = Integer.parseInt(Constants.PUBLI_BANNER_LIST_AUX[i]);
                                break;
                            } 

                	adapter = new PilotoAdapter(mContext, clasificacionPilotos, mIdSeccion, mNombreSeccion, mMelsadexPosition);
                
                    mListView.setAdapter(adapter);
                    
                    // Locks after the first positive position, so the ad is placed in at most one
                    // load per fragment instance.
                    if (mMelsadexPosition > 0 && !mLockMelsadex) mLockMelsadex = true;
                    
                    mListView.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    mSinContenido.setVisibility(View.GONE);
                }
                else {
                    // A null or empty result shows the empty panel; the list stays hidden from
                    // onPreExecute.
                    mProgress.setVisibility(View.GONE);
                    mSinContenido.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // An exception while caching or binding ends in the same empty state.
                mProgress.setVisibility(View.GONE);
                mSinContenido.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same flow as PilotosTask for the teams list, with its own cache key, flag and parser.
     */
    private class EscuderiasTask extends AsyncTask<Void, Void, ArrayList<Escuderia>> {
        
        ArrayList<Escuderia> clasificacionEscuderias = new ArrayList<Escuderia>();
        
        @Override
        protected void onPreExecute() {       
            super.onPreExecute();   
            mProgress.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);  
            
            try {
            	if (Datos.getListaLectura().get(mIdSeccion + "_escuderias").size() > 0)
            		mLecturaEscuderias = true;
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        
        @Override
        protected ArrayList<Escuderia> doInBackground(Void... params) {
            
            try {
            	if (!mLecturaEscuderias) {
	                EscuderiasParser escuderiasParser = new EscuderiasParser(mContext, mUrlEscuderias, "escuderias");
	                escuderiasParser.parse();
	                
	                clasificacionEscuderias = escuderiasParser.getListaEscuderias();
            	} else 
            		clasificacionEscuderias = (ArrayList<Escuderia>) Datos.getListaLectura().get(mIdSeccion + "_escuderias");
            	
            } catch (Exception e) {
                e.printStackTrace();
            }
            return clasificacionEscuderias;
        }
       
        @Override
        protected void onPostExecute(ArrayList<Escuderia> clasificacionEscuderias) {
            
            try {
                if (clasificacionEscuderias != null && clasificacionEscuderias.size() > 0) {
                	Datos.getListaLectura().put(mIdSeccion + "_escuderias", (ArrayList<Escuderia>) clasificacionEscuderias.clone());
                    
                    EscuderiaAdapter adapter;
                    
                    mMelsadexPosition = -1;
                    if (!mLockMelsadex)
                        for (int i=0; i<Constants.PUBLI_BANNER_LIST_AUX.length && Constants.PUBLI_ARRAY && Constants.PUBLI_SIZES[i] != null; i++)
                    	    if (Constants.PUBLI_SIZES[i].contains("t")) {
                                mMelsadexPosition = Integer.parseInt(Constants.PUBLI_BANNER_LIST_AUX[i]);
                                break;
                            }   
                
                	adapter = new EscuderiaAdapter(mContext, clasificacionEscuderias, mIdSeccion, mNombreSeccion, mMelsadexPosition);
                
                    mListView.setAdapter(adapter);
                    
                    if (mMelsadexPosition > 0 && !mLockMelsadex) mLockMelsadex = true;
                    
                    mListView.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    mSinContenido.setVisibility(View.GONE);
                }
                else {
                    mProgress.setVisibility(View.GONE);
                    mSinContenido.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                mProgress.setVisibility(View.GONE);
                mSinContenido.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              
        // The selected tab decides which detail activity opens; "posicion" is the data index, not
        // the list row.
        if (mTagPilotos.isSelected()) {
            Intent intent = new Intent(mContext, PilotosDetailActivity.class);
            intent.putExtra("posicion", position - getResta(position));
            intent.putExtra("id_seccion", mIdSeccion);
            intent.putExtra("nombre_seccion", mNombreSeccion);
            startActivity(intent);
        } 
        else if (mTagEscuderias.isSelected()) {
            Intent intent = new Intent(mContext, EscuderiasDetailActivity.class);
            intent.putExtra("posicion", position - getResta(position));
            intent.putExtra("id_seccion", mIdSeccion);
            intent.putExtra("nombre_seccion", mNombreSeccion);
            startActivity(intent);
        }
    }  
    
    /**
     * Counts how many ad rows from AdManager.getListBannerAux() come before a list position, for
     * an ascending list; returns 0 when ads are off or the list is empty.
     */
    public int getResta(int position) {
    	
    	if ((Constants.PUBLI_ENABLED)) {
	    	int[] bannerList = AdManager.getListBannerAux();
	    	
			// With banners {3, 8}: position 2 or 3 gives 0, 5 gives 1, 8 gives 1 and 10 gives 2,
			// caught on the first pass by the last-element test.
			for (int i = 0; i < bannerList.length; i++) {
				
				if (position == bannerList[i])
					return i;
				else if (position < bannerList[i])
					return i;
				else if (position > bannerList[bannerList.length-1])
					return bannerList.length;
			}
    	}    	
    	
    	return 0;
    }
}
