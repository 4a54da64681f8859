/*
 * Reads a timing feed into one GPLive object holding race-level fields and a list of Tiempo rows,
 * using android.sax listeners on the rss/channel/item path. The channel start creates the GPLive
 * and the row list, each item start creates a Tiempo, and text listeners copy child element text
 * into whichever object is current. The channel end then attaches the rows to the GPLive. Call
 * parse() before getGPLive(); parse errors are printed and not rethrown.
 */
package es.elnefen.xml.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import es.elnefen.model.gplive.GPLive;
import es.elnefen.model.gplive.Tiempo;
import es.elnefen.xml.parsers.base.AbstractParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class TiemposParser extends AbstractParser {

	/**
	 * Result object; null until a channel element starts, and replaced if the feed has more than
	 * one channel, so only the last one is returned.
	 */
	private GPLive mGPLive;
	/**
	 * Rows for the current channel; attached to mGPLive only when the channel ends.
	 */
	private ArrayList<Tiempo> mListaTiempos;
	/**
	 * Row under construction between an item's start and end.
	 */
	private Tiempo mTiempo;
	
	private Context mContext;
	private String mUrl;
	private String mClave;
	
	public TiemposParser(Context context, String url, String clave) {
		
		this.mContext = context;
		this.mUrl = url;
		this.mClave = clave;
	}
	
	@Override
	public void parse() {

		// The rss root itself needs no listener, because all state begins at channel.
		final RootElement root = new RootElement(XML.RSS);

		final Element channel = root.getChild(XML.CHANNEL);

		channel.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {

				mGPLive = new GPLive();
				mListaTiempos = new ArrayList<Tiempo>();
			}

		});
		
		channel.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				
				// If parsing fails before the channel closes, this never runs and the GPLive is
				// returned without its rows set.
				mGPLive.setTiempos(mListaTiempos);
			}
		});

		// Item

		final Element item = channel.getChild(XML.ITEM);

		item.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {

				mTiempo = new Tiempo();
			}

		});

		item.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {

				// Each item is appended in document order, even if none of its child elements were
				// present.
				mListaTiempos.add(mTiempo);
			}

		});

		// Every item field is copied as raw text; times, laps and numbers are not parsed here.
		item.getChild(XML.DORSAL).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mTiempo.setDorsal(body);				
			}
		});
		
		item.getChild(XML.NEUMATICO).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mTiempo.setNeumatico(body);				
			}
		});
		
		item.getChild(XML.PILOTO).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mTiempo.setPiloto(body);				
			}
		});
		
		item.getChild(XML.PAIS_TEXTO).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mTiempo.setPaisTexto(body);				
			}
		});
		
		item.getChild(XML.PAIS).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mTiempo.setPais(body);				
			}
		});
		
		item.getChild(XML.EQUIPO).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mTiempo.setEquipo(body);				
			}
		});
		
		item.getChild(XML.TIEMPO).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mTiempo.setTiempo(body);				
			}
		});
		
		item.getChild(XML.DIFERENCIA).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mTiempo.setDiferencia(body);				
			}
		});
		
		item.getChild(XML.VUELTAS).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mTiempo.setVueltas(body);				
			}
		});
		
		// Channel
		
		channel.getChild(XML.CARRERA).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				// These race-level elements are registered as direct children of channel, so a tag
				// of the same name inside an item would not reach them.
				mGPLive.setCarrera(body);				
			}
		});
		
		channel.getChild(XML.METEOROLOGIA).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mGPLive.setMeteorologia(body);				
			}
		});
		
		channel.getChild(XML.METEOROLOGIA_IMAGEN).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mGPLive.setMeteorologiaImagen(body);				
			}
		});
		
		channel.getChild(XML.SITUACION).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mGPLive.setSituacion(body);				
			}
		});
		
		channel.getChild(XML.SITUACION_IMAGEN).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mGPLive.setSituacionImagen(body);				
			}
		});
		
		channel.getChild(XML.VUELTAS_CARRERA).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mGPLive.setVueltasCarrera(body);				
			}
		});
		
		try {

			// Registration order above does not matter, because dispatch follows element paths as
			// the SAX events arrive.
			Xml.parse(this.getStringToParser(mContext, mUrl, mClave), root.getContentHandler());
		} 
		catch (Exception e) {

			// Errors are swallowed after printing, so callers get a partial or null GPLive instead
			// of an exception.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the GPLive from the last parse(), or null if no channel was read.
	 */
	public GPLive getGPLive() {
		
		return mGPLive;
	}
	
	/**
	 * Element names for the feed; item-level and channel-level names are kept distinct, for
	 * example vueltas versus vueltas_carrera.
	 */
	private interface XML {

		String RSS = "rss";
		String CHANNEL = "channel";
		String ITEM = "item";
		
		String CARRERA = "carrera";
		String METEOROLOGIA = "meteorologia";
		String METEOROLOGIA_IMAGEN = "meteorologia_imagen";
		String SITUACION = "situacion";
		String SITUACION_IMAGEN = "situacion_imagen";
		String VUELTAS_CARRERA = "vueltas_carrera";
		
		String DORSAL = "dorsal";
		String NEUMATICO = "neumatico";
		String PILOTO = "piloto";
		String PAIS_TEXTO = "pais_texto";
		String PAIS = "pais";
		String EQUIPO = "equipo";
		String TIEMPO = "tiempo";
		String DIFERENCIA = "diferencia";
		String VUELTAS = "vueltas";
	}
}
