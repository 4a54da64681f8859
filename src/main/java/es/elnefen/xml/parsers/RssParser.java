/*
 * Builds a list of Noticia objects, each with its own list of Image objects, by registering
 * android.sax listeners on an element tree rooted at Exportacion and then streaming whatever
 * getStringToParser returns through it. Start listeners create the current object, end-text
 * listeners copy element text into it, and end listeners attach it to its parent collection. The
 * mutable fields therefore carry state between callbacks for the length of one parse. Callers run
 * parse() first and then read getListaNoticias(); parse errors are only printed, leaving whatever
 * was built before the failure.
 */
package es.elnefen.xml.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import es.elnefen.model.image.Image;
import es.elnefen.model.rss.Noticia;
import es.elnefen.xml.parsers.base.AbstractParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class RssParser extends AbstractParser {

	/**
	 * Noticia under construction; replaced at each Contenido start and meaningful only between
	 * that start and the matching end.
	 */
	private Noticia mNoticia;
	/**
	 * Result list; stays null until an Exportacion root element has started, and is recreated by
	 * every parse() call.
	 */
	private ArrayList<Noticia> mListaNoticias;
	/**
	 * Image under construction, replaced at each Imagen start inside a Contenido.
	 */
	private Image mImagen;
	/**
	 * Images collected for the current Noticia; a fresh list is made per Contenido, so images
	 * never carry over from one item to the next.
	 */
	private ArrayList<Image> mListaImagenes;
	
	private Context mContext;
	private String mUrl;
	private String mClave;
	
	/**
	 * Only stores the arguments; nothing is fetched or parsed until parse() hands them to
	 * getStringToParser.
	 */
	public RssParser(Context context, String url, String clave) {
		
		this.mContext = context;
		this.mUrl = url;
		this.mClave = clave;
	}

	@Override
	public void parse() {

		// Listeners match by exact path from this root, so a Contenido nested at any other depth
		// is ignored.
		final RootElement root = new RootElement(XML.EXPORTACION);

		root.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {

				mListaNoticias = new ArrayList<Noticia>();
			}

		});

		final Element contenido = root.getChild(XML.CONTENIDO);
		
		contenido.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				
				mNoticia = new Noticia();
				mListaImagenes = new ArrayList<Image>();
			}
		});
		
		contenido.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				
				// Attached once the Contenido closes, by which point every nested Imagen has
				// already been added to the list.
				mNoticia.setImagenes(mListaImagenes);
				
				mListaNoticias.add(mNoticia);
			}
		});
		
		// Contenido --> Imagen

		final Element imagen = contenido.getChild(XML.IMAGEN);

		imagen.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
				
				mImagen = new Image();
			}
		});
		
		imagen.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				
				// An Imagen is kept even when none of its child elements appeared, in which case
				// none of its setters were called.
				mListaImagenes.add(mImagen);
			}
		});
		
		// Titulo and Texto here are registered on the Imagen path, so they fill the image; the
		// same tag names directly under Contenido are routed to the Noticia further down.
		imagen.getChild(XML.TITULO).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mImagen.setTitulo(body);
			}

		});
		
		imagen.getChild(XML.TEXTO).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mImagen.setTexto(body);
			}

		});
		
		// FotoFullB --> fotoFull
		
		imagen.getChild(XML.FOTO_FULL_B).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				// Empty text is skipped so an empty variant cannot erase one already set, and the
				// last non-empty of FotoFullB, FotoFullM and FotoFullA in document order wins. For
				// B = "b.jpg", M = "" and A = "a.jpg" in that order, fotoFull ends as "a.jpg";
				// with only B filled it stays "b.jpg".
				if(!body.equalsIgnoreCase("")) {
					
					mImagen.setFotoFull(body);
				}
			}
		});
		
		// FotoFullM --> fotoFull
		
		imagen.getChild(XML.FOTO_FULL_M).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				if(!body.equalsIgnoreCase("")) {
					
					mImagen.setFotoFull(body);
				}
			}
		});
		
		// FotoFullA --> fotoFull
				
		imagen.getChild(XML.FOTO_FULL_A).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				
				if(!body.equalsIgnoreCase("")) {
					
					mImagen.setFotoFull(body);
				}
			}
		});
		
		// FotoMiniB --> fotoMini
		
		imagen.getChild(XML.FOTO_MINI_B).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				if(!body.equalsIgnoreCase("")) {
					
					// Same last-non-empty rule as fotoFull, applied to fotoMini.
					mImagen.setFotoMini(body);
				}
			}
		});
		
		// FotoMiniM --> fotoMini
		
		imagen.getChild(XML.FOTO_MINI_M).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				if(!body.equalsIgnoreCase("")) {

					mImagen.setFotoMini(body);
				}
			}
		});
		
		// FotoMiniA --> fotoMini
				
		imagen.getChild(XML.FOTO_MINI_A).setEndTextElementListener(new EndTextElementListener() {
					
			@Override
			public void end(String body) {
				
				if(!body.equalsIgnoreCase("")) {
					
					mImagen.setFotoMini(body);
				}
			}
		});
		
		// Contenido
		
		contenido.getChild(XML.ID).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				// Plain fields such as id are copied as given, empty text included, unlike the
				// photo variants below.
				mNoticia.setId(body);
			}

		});
		
		contenido.getChild(XML.TIPO).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mNoticia.setTipo(body);
			}

		});
		
		contenido.getChild(XML.URL).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mNoticia.setUrl(body);
			}

		});
		
		contenido.getChild(XML.TITULO).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mNoticia.setTitulo(body);
			}

		});
		
		contenido.getChild(XML.ENTRADILLA).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mNoticia.setEntradilla(body);
			}

		});
		
		contenido.getChild(XML.TEXTO).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mNoticia.setTexto(body);
			}

		});
		
		contenido.getChild(XML.IMAGEN_PRINCIPAL).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				mNoticia.setImagenPrincipal(body);
			}

		});
		
		// FotoFullB --> fotoFull
		
		contenido.getChild(XML.FOTO_FULL_B).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				if(!body.equalsIgnoreCase("")) {

					// The Noticia's fotoFull, fotoCua and fotoApaisada follow the same rule as the
					// image photos: empty variants are ignored and the last non-empty one in
					// document order is kept.
					mNoticia.setFotoFull(body);
				}
			}
		});
		
		// FotoFullM --> fotoFull
		
		contenido.getChild(XML.FOTO_FULL_M).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				if(!body.equalsIgnoreCase("")) {

					mNoticia.setFotoFull(body);
				}
			}
		});
		
		// FotoFullA --> fotoFull
				
		contenido.getChild(XML.FOTO_FULL_A).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				
				if(!body.equalsIgnoreCase("")) {

					mNoticia.setFotoFull(body);
				}
			}
		});
		
		// FotoCuaB --> fotoCua
		
		contenido.getChild(XML.FOTO_CUA_B).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				if(!body.equalsIgnoreCase("")) {
					
					mNoticia.setFotoCua(body);
				}
			}
		});
		
		// FotoCuaM --> fotoCua
		
		contenido.getChild(XML.FOTO_CUA_M).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				if(!body.equalsIgnoreCase("")) {
					
					mNoticia.setFotoCua(body);
				}
			}
		});
		
		// FotoCuaA --> fotoCua
				
		contenido.getChild(XML.FOTO_CUA_A).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				
				if(!body.equalsIgnoreCase("")) {
					
					mNoticia.setFotoCua(body);
				}
			}
		});
		
		// FotoApaisadaB --> fotoApaisada
		
		contenido.getChild(XML.FOTO_APAISADA_B).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				if(!body.equalsIgnoreCase("")) {
					
					mNoticia.setFotoApaisada(body);
				}
			}
		});
		
		// FotoApaisadaM --> fotoApaisada
		
		contenido.getChild(XML.FOTO_APAISADA_M).setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {

				if(!body.equalsIgnoreCase("")) {
					
					mNoticia.setFotoApaisada(body);
				}
			}
		});
		
		// FotoApaisadaA --> fotoApaisada
				
		contenido.getChild(XML.FOTO_APAISADA_A).setEndTextElementListener(new EndTextElementListener() {
			
			@Override
			public void end(String body) {
				
				if(!body.equalsIgnoreCase("")) {
					
					mNoticia.setFotoApaisada(body);
				}
			}
		});
		
		try {

			// Xml.parse drives the SAX events synchronously, so every listener above has run by
			// the time it returns.
			Xml.parse(this.getStringToParser(mContext, mUrl, mClave), root.getContentHandler());
		} 
		catch (Exception e) {

			// Failures are only printed; the list keeps the Noticia objects whose Contenido had
			// already ended, or stays null if the root never started.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the list built by the last parse(), or null if parse() has not run or never reached
	 * the Exportacion root.
	 */
	public ArrayList<Noticia> getListaNoticias() {
		
		return mListaNoticias;
	}
	
	/**
	 * Element names looked up by the listeners above; Titulo and Texto serve both the Contenido
	 * and the Imagen level.
	 */
	private interface XML {

		String EXPORTACION = "Exportacion";
		String CONTENIDO = "Contenido";
		
		String ID = "id";
		String TIPO = "Tipo";
		String URL = "url";
		String TITULO = "Titulo";
		String ENTRADILLA = "Entradilla";
		String TEXTO = "Texto";
		String IMAGEN_PRINCIPAL = "ImagenPrincipal";
		
		String FOTO_FULL_B = "FotoFullB";
		String FOTO_FULL_M = "FotoFullM";
		String FOTO_FULL_A = "FotoFullA";
		
		String FOTO_CUA_B = "FotoCuaB";
		String FOTO_CUA_M = "FotoCuaM";
		String FOTO_CUA_A = "FotoCuaA";
		
		String FOTO_APAISADA_B = "FotoApaisadaB";
		String FOTO_APAISADA_M = "FotoApaisadaM";
		String FOTO_APAISADA_A = "FotoApaisadaA";
		
		String IMAGEN = "Imagen";
		
		String FOTO_MINI_B = "FotoMiniB";
		String FOTO_MINI_M = "FotoMiniM";
		String FOTO_MINI_A = "FotoMiniA";
	}
}
