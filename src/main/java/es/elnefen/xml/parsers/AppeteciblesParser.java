/*
 * Reads a list of apps from XML fetched with the context, URL and key given at construction. parse
 * registers SAX listeners on the aplicaciones root and its app children, then runs a single pass.
 * The listeners share two fields: the list, created when the root starts, and the current item,
 * created when each app starts and added when it ends. Text of child tags is copied into that
 * item. Call parse before getListaAppetecibles.
 */
package es.elnefen.xml.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import es.elnefen.model.contacto.Appetecible;
import es.elnefen.xml.parsers.base.AbstractParser;

import java.util.ArrayList;

import org.xml.sax.Attributes;

/**
 * 
 * Clase para parsear los xml recibidos
 * 
 */
public class AppeteciblesParser extends AbstractParser
{
	// Datos de la peticion
	private Context mContext;
	/**
	 * The URL and key are only passed on to getStringToParser, which fetches the text to parse.
	 */
	private String mUrl;
	private String mClave;
	
	// Datos parseados
	private Appetecible mAppetecible;
	private ArrayList<Appetecible> mListaAppetecibles;
	
	public AppeteciblesParser(Context context, String url, String clave)
	{
		mContext = context;
		mUrl = url;
		mClave = clave;
	}
	
	@Override
	public void parse()
	{
		// Tag names are matched exactly; if the document root is not aplicaciones, no listener
		// fires and the list stays null.
		RootElement root = new RootElement(XML.APLICACIONES);
		
		// Inicio de la lista de aplicaciones
		root.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes attributes)
			{
				mListaAppetecibles = new ArrayList<Appetecible>();
			}
		});
		
		Element appetecible = root.getChild(XML.APP);
		
		// Nueva aplicacion
		appetecible.setStartElementListener(new StartElementListener()
		{
			@Override
			public void start(Attributes attributes)
			{
				mAppetecible = new Appetecible();
			}
		});
		
		// Añadimos la aplicacion a la lista
		appetecible.setEndElementListener(new EndElementListener()
		{
			@Override
			public void end()
			{
				// Adds the item when its closing tag is read, so an app with missing child tags is
				// still added, with those values unset.
				mListaAppetecibles.add(mAppetecible);
			}
		});
		
		// Each child listener writes into the item opened by the enclosing app start, so child
		// tags only count inside an app element.
		appetecible.getChild(XML.IMAGEN).setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				mAppetecible.setImagen(body);
			}
		});
		
		appetecible.getChild(XML.TITULO).setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				mAppetecible.setTitulo(body);
			}
		});
		
		appetecible.getChild(XML.APP_NAME).setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				mAppetecible.setAppName(body);
			}
		});
		
		appetecible.getChild(XML.TEXTO).setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				mAppetecible.setTexto(body);
			}
		});
		
		appetecible.getChild(XML.TIENDA).setEndTextElementListener(new EndTextElementListener()
		{
			@Override
			public void end(String body)
			{
				mAppetecible.setTienda(body);
			}
		});
		
		// Fetch and parse errors are printed and swallowed, so after a failure the list may be
		// null or hold only the apps read before the error.
		try
		{
			Xml.parse(getStringToParser(mContext, mUrl, mClave), root.getContentHandler());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Getter del ArrayList
	 * 
	 * @return ArrayList<Appetecible> con el valor del ArrayList
	 */
	public ArrayList<Appetecible> getListaAppetecibles()
	{
		// Returns null until parse has reached the root element.
		return mListaAppetecibles;
	}
	
	/**
	 * Interface con las etiquetas del XML
	 */
	private interface XML
	{
		public static final String APLICACIONES = "aplicaciones";
		public static final String APP = "app";
		public static final String IMAGEN = "imagen";
		public static final String TITULO = "titulo";
		public static final String APP_NAME = "appName";
		public static final String TEXTO = "texto";
		public static final String TIENDA = "tienda";
	}
}
