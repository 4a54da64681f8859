/*
 * Shows live race data for one section in two tabs: a standings list with a header for track
 * situation, weather and lap, and a commentary feed rendered as HTML in a WebView. The section id
 * and the two feed URLs come from the fragment arguments. iniciarActualizacionAutomatica runs
 * TiemposTask and ComentariosTask, repeating every two minutes while live, and onStop cancels that
 * timer. Each task caches a copy of a non-empty result in Datos.getListaLectura() and keeps it in
 * a field. It draws the result only when its own tab is selected and falls back to the last kept
 * data when a fetch comes back empty.
 */
package es.elnefen.gui.gplive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import es.elnefen.adapters.list.TiemposAdapter;
import es.elnefen.ads.AdManager;
import es.elnefen.model.gplive.Comentario;
import es.elnefen.model.gplive.GPLive;
import es.elnefen.model.gplive.Tiempo;
import es.elnefen.statics.Constants;
import es.elnefen.statics.Datos;
import es.elnefen.tracking.TrackingManager;
import es.elnefen.utils.FechasManager;
import es.elnefen.xml.parsers.ComentariosParser;
import es.elnefen.xml.parsers.TiemposParser;
import es.briravel.thef1.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GpLiveFragment extends Fragment {

    private RelativeLayout 	    mProgress;
    private View 			    mView;
    private WebView 		    mWebComentarios;
    private ListView 		    mListView;

    private ImageView           situacionImg;
    private TextView            situacionTxt;
    private ImageView           meteorologiaImg;
    private TextView            meteorologiaTxt;
    private TextView            vueltasTxt;

    private TextView            mTagClasificacion;
    private TextView            mTagComentarios;

    private String 			    mIdSeccion;
    private String              mUrlTiempos;
    private String              mUrlComentarios;

    /**
     * Last non-empty data received; only a non-empty fetch replaces these lists, so an empty or
     * failed refresh keeps showing the previous data.
     */
    private ArrayList<Tiempo>   mTiempos = new ArrayList<Tiempo>();
    private ArrayList<Comentario> mComentarios = new ArrayList<Comentario>();

    private Context 		    mContext;

    /**
     * Periodic refresh; timer and task are set together and cancelled together in
     * iniciarActualizacionAutomatica and onStop.
     */
    private Timer timer;
    private TimerTask timerTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.gplive_fragment, container, false);
        mContext = this.getContext();

        final Bundle args = this.getArguments();
        if (args != null) {
            mIdSeccion = args.getString("id_seccion");
            mUrlTiempos = args.getString("url_seccion");
            mUrlComentarios = args.getString("url_seccion2");
        }

        mProgress = (RelativeLayout) mView.findViewById(R.id.progress);
        // Progress stays visible until the first print method or an empty result hides it.
        mProgress.setVisibility(View.VISIBLE);

        situacionImg = (ImageView) mView.findViewById(R.id.situacionImg);
        situacionTxt = (TextView) mView.findViewById(R.id.situacionTxt);
        meteorologiaImg = (ImageView) mView.findViewById(R.id.meteorologiaImg);
        meteorologiaTxt = (TextView) mView.findViewById(R.id.meteorologiaTxt);
        vueltasTxt = (TextView) mView.findViewById(R.id.vueltasTxt);

        mTagClasificacion = (TextView) mView.findViewById(R.id.tag_clasificacion);
        mTagClasificacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTagClasificacion.setSelected(true);
                mTagComentarios.setSelected(false);
                setHeaderBelow();
                // Tracking name has the form section.title.gplive.clasificacion, so section "f1"
                // and title "Monza" give "f1.Monza.gplive.clasificacion".
                String title = mIdSeccion + "." + Datos.getGPActual().getTitle() + ".gplive.clasificacion";
                TrackingManager.tagView(getActivity(), title);
                AdManager.loadDfp(getActivity(), mIdSeccion, "detalle");
                // Kept times are drawn at once; with none, refreshing is restarted, which cancels
                // any running timer before fetching again.
                if(mTiempos != null && mTiempos.size() > 0) {
                    printTiempos(mTiempos);
                } else {
                    iniciarActualizacionAutomatica();
                }
            }
        });
        mTagComentarios = (TextView) mView.findViewById(R.id.tag_comentarios);
        mTagComentarios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTagClasificacion.setSelected(false);
                mTagComentarios.setSelected(true);
                setHeaderNot();
                AdManager.loadDfp(getActivity(), mIdSeccion, "detalle");
                String title = mIdSeccion + "." + Datos.getGPActual().getTitle() + ".gplive.comentarios";
                TrackingManager.tagView(getActivity(), title);
                // Same rule as the standings tab: draw kept comments, or restart refreshing when
                // there are none.
                if(mComentarios != null && mComentarios.size() > 0) {
                    printComentarios(mComentarios);
                } else {
                    iniciarActualizacionAutomatica();
                }
            }
        });

        mListView = (ListView) mView.findViewById(android.R.id.list);
        mListView.setSelector(R.drawable.selector_listview);
        mWebComentarios = (WebView) mView.findViewById(R.id.web_comentarios);

        // Standings is the initial tab; the tasks' onPostExecute reads these selected states to
        // decide which result to draw.
        setHeaderBelow();
        mTagClasificacion.setSelected(true);
        mTagComentarios.setSelected(false);

        return mView;
    }

    /**
     * Shows the header and lays the list out below it; setHeaderNot hides the header and drops the
     * BELOW rule so the list starts at the top. Both replace the list's layout params with new
     * full-size ones.
     */
    public void setHeaderBelow() {
        View layout = mView.findViewById(R.id.header);
        layout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.BELOW, R.id.header);
        mListView.setLayoutParams(p);
    }
    public void setHeaderNot() {
        View layout = mView.findViewById(R.id.header);
        layout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mListView.setLayoutParams(p);
    }

    /**
     * A new TiemposAdapter is built on each call, and the WebView is hidden so the standings take
     * over the shared area.
     */
    public void printTiempos(ArrayList<Tiempo> tiempos){
        mTagClasificacion.setSelected(true);
        mTagComentarios.setSelected(false);
        mProgress.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.INVISIBLE);
        TiemposAdapter lvAdapter = new TiemposAdapter(mContext, tiempos);
        mListView.setAdapter(lvAdapter);
        mListView.setDividerHeight(2);
        mWebComentarios.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
    }

    public void printComentarios(ArrayList<Comentario> comentarios) {
        mTagClasificacion.setSelected(false);
        mTagComentarios.setSelected(true);
        mProgress.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.INVISIBLE);
        // JavaScript is enabled so the embed scripts appended to the page can run.
        mWebComentarios.getSettings().setJavaScriptEnabled(true);
        mWebComentarios.setPadding(0, 0, 0, 0);
        mWebComentarios.setInitialScale(getScale());
        StringBuilder sb = new StringBuilder();

        for(Comentario comment : comentarios){
            sb.append("<tr>")
                    .append("<td id=\"titular\" width=\"12%\">")
                    .append(comment.getTiempo())
                    .append("</td>");
            sb.append("<td id=\"texto\" width=\"88%\">")
                    .append(comment.getComentario().replace("http://", "https://"))
                    .append("</td>")
                    .append("</tr>");
        }

        String s = sb.toString();
        String base = null;
        // Pages holding embedded Twitter items get the Twitter base URL; any other page keeps a
        // null base.
        if (s.contains("embed--twitter") || s.contains("twitter-video")) {
            base = "https://twitter.com";
        }
        // The page inlines its CSS, loads bundled fonts from the app assets, wraps the rows in a
        // 600px table and ends by loading the Twitter and Instagram embed scripts.
        mWebComentarios.loadDataWithBaseURL(base, "<!DOCTYPE html>"
                + "<head>"
                + "<meta charset=\"UTF-8\" name=\"viewport\" content=\"initial-scale=1.0, user-scalable=no\">"
                + "<style type=\"text/css\"> body {margin-left: 10px; margin-right: 10px;} "
                + "img {width: auto !important; height: auto !important; max-width: 100%; margin: auto;} "
                + "iframe {width: 100%; margin: auto;} "
                + "figure {width: 100%; margin: auto;} "
                + "a {color: #000000; font-weight: bold;} "
                + "@font-face {font-family: 'Oswald-Bold'; src: url('file:///android_asset/fonts/Oswald-Bold.ttf');} "
                + "@font-face {font-family: 'SourceSansPro-Bold'; src: url('file:///android_asset/fonts/SourceSansPro-Bold.ttf');} "
                + "@font-face {font-family: 'SourceSansPro-Regular'; src: url('file:///android_asset/fonts/SourceSansPro-Regular.ttf');} "
                + "#imagen {float: left; padding: 10px;} "
                + "#titular {font-family: 'SourceSansPro-Bold'; font-size: 22px; color: #000000;} "
                + "#entradilla {font-family: 'SourceSansPro-Bold'; font-size: 18px;color: #777777;} "
                + "#texto {font-family: 'SourceSansPro-Regular'; font-size: 18px; color: #000000;} "
                + "table {font-family: 'SourceSansPro-Regular'; border-spacing: 0 1rem; border-collapse: separate; font-size: 150%;} "
                + "</style></head>"
                + "<body>"

                + "<table width=\"600px\">"
                + "<tbody>"
                + sb
                + "</tbody>"
                + "</table>"

                + "<script src='https://platform.twitter.com/widgets.js' charset='utf-8'></script>"
                + "<script src='https://platform.instagram.com/en_US/embeds.js' charset='utf-8'></script>"
                + "</body></html>", "text/html", "UTF-8", "null");

        mWebComentarios.setVisibility(View.VISIBLE);

        mProgress.setVisibility(View.GONE);
    }

    // Escala inicial del WebView en porcentaje respecto al ancho de referencia
    private int getScale(){
        // Display width divided by Constants.widthDisplay, times 100, truncated; with 1080 pixels
        // against a reference of 600 this gives 180.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        double val = (double) display.getWidth() / (double) Constants.widthDisplay;
        val = val * 100d;
        return (int) val;
    }

    private class ComentariosTask extends AsyncTask<Void, Void, ArrayList<Comentario>> {

        /**
         * Starts empty so a failed parse returns an empty list rather than null.
         */
        ArrayList<Comentario> comentarios = new ArrayList<>();

        @Override
        protected ArrayList<Comentario> doInBackground(Void... params) {
            try{
                ComentariosParser parser = new ComentariosParser(mContext, mUrlComentarios, "comentarios");
                parser.parse();
                comentarios = parser.getListaComentarios();
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return comentarios;
        }

        @Override
        protected void onPostExecute(ArrayList<Comentario> result) {
            try{
                // The tab is made clickable again as soon as any result arrives.
                mTagComentarios.setClickable(true);
                if(result != null && result.size() > 0){
                    // Cached under the section id plus "_comentarios", so section "gp" uses key
                    // "gp_comentarios".
                    Datos.getListaLectura().put(mIdSeccion+ "_comentarios", (ArrayList<Comentario>) result.clone());
                    mComentarios = result;
                    if(mTagComentarios.isSelected()) {
                        printComentarios(result);
                    }
                }else{
                    // An empty fetch redraws the kept comments if there are any. With none, the
                    // views are hidden and only the progress is cleared.
                    if(mComentarios != null && mComentarios.size() > 0){
                        if(mTagComentarios.isSelected()) {
                            printComentarios(mComentarios);
                        }
                    }else{
                        if(mTagComentarios.isSelected()) {
                            mListView.setVisibility(View.INVISIBLE);
                        }
                        mWebComentarios.setVisibility(View.INVISIBLE);
                        mProgress.setVisibility(View.GONE);
                    }
                }
            }catch(Exception ex){
                mProgress.setVisibility(View.GONE);
                ex.printStackTrace();
            }
        }

    }

    private class TiemposTask extends AsyncTask<Void, Void, GPLive> {

        /**
         * Starts as an empty GPLive so a failed parse still returns an object, whose missing times
         * send onPostExecute to the fallback branch.
         */
        GPLive tiempos = new GPLive();

        @Override
        protected GPLive doInBackground(Void... params) {
            try{
                TiemposParser parser = new TiemposParser(mContext, mUrlTiempos, "tiempos");
                parser.parse();
                tiempos = parser.getGPLive();
            }catch(Exception ex){
                ex.printStackTrace();
            }
            return tiempos;
        }

        @Override
        protected void onPostExecute(GPLive result) {
            try{
                mTagClasificacion.setClickable(true);
                if(result.getTiempos() != null && result.getTiempos().size() > 0){
                    // Cached under the section id plus "_tiempos"; the header views are filled
                    // only on this non-empty path.
                    Datos.getListaLectura().put(mIdSeccion+ "_tiempos", (ArrayList<Tiempo>) result.getTiempos().clone());
                    ImageLoader.getInstance().displayImage(result.getSituacionImagen(), situacionImg);
                    situacionTxt.setText(result.getSituacion());
                    // A doubled ".png.png" ending is collapsed to a single ".png" before the
                    // weather image loads.
                    ImageLoader.getInstance().displayImage(result.getMeteorologiaImagen().replace(".png.png",".png"), meteorologiaImg);
                    meteorologiaTxt.setText(result.getMeteorologia());
                    // The lap line appears only for a value that is non-null, non-empty and not
                    // the text "null"; "34" shows as "Vuelta 34".
                    if(result.getVueltasCarrera() != null && !result.getVueltasCarrera().equalsIgnoreCase("") && !result.getVueltasCarrera().equalsIgnoreCase("null")) {
                        vueltasTxt.setText("Vuelta " + result.getVueltasCarrera());
                        vueltasTxt.setVisibility(View.VISIBLE);
                    } else
                        vueltasTxt.setVisibility(View.INVISIBLE);
                    mTiempos = result.getTiempos();
                    if(mTagClasificacion.isSelected()) {
                        printTiempos(result.getTiempos());
                    }
                }else{
                    // An empty fetch redraws the kept times when there are some; otherwise the
                    // list is hidden and the progress cleared.
                    if(mTiempos != null && mTiempos.size() > 0){
                        if(mTagClasificacion.isSelected()) {
                            printTiempos(mTiempos);
                        }
                    }else{
                        if(mTagClasificacion.isSelected()) {
                            mWebComentarios.setVisibility(View.INVISIBLE);
                        }
                        mListView.setVisibility(View.INVISIBLE);
                        mProgress.setVisibility(View.GONE);
                    }
                }
            }catch(Exception ex){
                mProgress.setVisibility(View.GONE);
                ex.printStackTrace();
            }
        }

    }

    private void iniciarActualizacionAutomatica(){
        try{
            // An earlier schedule is cancelled first, so repeated calls from onResume and the tab
            // handlers replace it instead of adding another.
            if (timer != null && timerTask != null) {
                timer.purge();
                timerTask.cancel();
                timer.cancel();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        try{
            if(FechasManager.isLive()) {
                timer = new Timer();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Log.v("GPLIVE", "Actualizando!");
                        new TiemposTask().execute();
                        new ComentariosTask().execute();
                    }
                };
                // First run is immediate, then every 120000 ms (two minutes); each run starts a
                // fresh pair of tasks, since an AsyncTask instance runs only once.
                timer.scheduleAtFixedRate(timerTask, 0, 120000);
            }else{
                // Outside live time the data is fetched once, and only when
                // FechasManager.isEnFecha() holds; otherwise nothing is fetched.
                if(FechasManager.isEnFecha()) {
                    new TiemposTask().execute();
                    new ComentariosTask().execute();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts refreshing, pairing with onStop, which cancels it.
        iniciarActualizacionAutomatica();
    }

    @Override
    public void onStop() {
        super.onStop();
        try{
            // Stopping cancels the periodic refresh so no further fetches start while the fragment
            // is not visible.
            if (timer != null && timerTask != null) {
                timer.purge();
                timerTask.cancel();
                timer.cancel();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
