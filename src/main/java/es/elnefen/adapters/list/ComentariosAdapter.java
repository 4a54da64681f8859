/*
 * Binds each Comentario in a list to a row that shows its time in a TextView and its HTML body in
 * a WebView. getView reuses the recycled row when one is passed, or else inflates the
 * comentarios_gp_item layout, and then fills the row from the list item at that position. The body
 * is wrapped in an HTML page with a fixed viewport and CSS. The WebView's initial zoom comes from
 * getScale, which compares the display width with Constants.widthDisplay.
 */
package es.elnefen.adapters.list;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.elnefen.model.gplive.Comentario;
import es.elnefen.statics.Constants;
import es.briravel.thef1.R;

import java.util.ArrayList;

public class ComentariosAdapter extends ArrayAdapter<Comentario> {
	
	private int resource;
	/**
	 * getView reads rows from this list by position, so each position it receives must be within
	 * the list's size.
	 */
	private ArrayList<Comentario> items;
	private Context ctx;

    public ComentariosAdapter(Context context, int textViewResourceId, ArrayList<Comentario> contents) {
        super(context, textViewResourceId, contents);

        resource = textViewResourceId;
        items = contents;
        ctx = context;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        
        // A new row is inflated only when no recycled view is offered; a recycled row already
        // holds both child views, and its contents are overwritten below.
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.comentarios_gp_item, null);
        }
        
        TextView tiempo = (TextView)v.findViewById(R.id.comentario_tiempo);
        WebView comentario = (WebView)v.findViewById(R.id.comentario_text);
        
        // Throws IndexOutOfBoundsException when position is outside items.
        Comentario content = items.get(position);
        	tiempo.setText(content.getTiempo());
        	comentario.setVisibility(View.VISIBLE);
        	comentario.getSettings().setJavaScriptEnabled(true);
        	comentario.setPadding(0, 0, 0, 0);
        	// The scale is a percentage, so a screen wider than the reference width zooms the page
        	// in.
        	comentario.setInitialScale(getScale());
        	comentario.loadDataWithBaseURL(null,
        		      "<html><head>"
        		      + "<meta name=\"viewport\" content=\"initial-scale=1.0, user-scalable = no\"/>"
        		      + " <style type='text/css'> "
        		      + " body {margin-left:10px; margin-right:10px;} "
        		      + " img {width: auto !important; height: auto !important; max-width: 100%; margin:auto;} "
        		      + " iframe {width: 100%; margin:auto;} "
        		      + " a {color:#000000; font-weight:bold;} "
        		      + " @font-face {font-family:'Oswald-Bold'; src:url('file:///android_asset/fonts/Oswald-Bold.ttf');} "
        		      + " @font-face {font-family:'SourceSansPro-Bold'; src:url('file:///android_asset/fonts/SourceSansPro-Bold.ttf');} "
        		      + " @font-face {font-family:'SourceSansPro-Regular'; src:url('file:///android_asset/fonts/SourceSansPro-Regular.ttf');} "
        		      + " #imagen {float:left; padding:10px;} "
        		      + " #titular {font-family:'SourceSansPro-Bold'; font-size:22px; color:#000000;} "
        		      + " #entradilla {font-family:'SourceSansPro-Bold'; font-size:18px;color:#777777;} "
        		      + " #texto {font-family:'SourceSansPro-Regular'; font-size:18px; color:#000000;} "
        		      + " table {font-family:'SourceSansPro-Regular'; border-spacing:0 1rem; border-collapse:separate; font-size:150%;} "
        		      + " </style> "
        		      + "<body>"

        		      + "<div id=\"tabla\">"
        		    		  
        		      + content.getComentario()
        		      
        		      + "</div>"
        		      + "</body></html>", "text/html", "UTF-8", "null");

        return v;
    }
    
	/**
	 * Returns the display width as a percentage of Constants.widthDisplay, truncated toward zero;
	 * for a 1080-pixel display and a reference width of 720, 1080/720 = 1.5, and times 100 this
	 * gives 150.
	 */
	private int getScale(){
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        // Dividing as doubles keeps the fraction that integer division would drop on a screen
        // narrower than the reference.
        Double val = new Double(width)/new Double(Constants.widthDisplay);
        
        val = val * 100d;
        
        return val.intValue();
	}
    
}
