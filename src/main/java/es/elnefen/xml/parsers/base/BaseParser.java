package es.elnefen.xml.parsers.base;

import android.content.Context;

import es.elnefen.xml.InternalStorageHandler;
import es.elnefen.xml.InternalStorageHandlerException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Esta <i>class</i> proporciona un esquema común para la creación de parsers SAX. Dicho esquema incluye la infraestructura necesaria para acceder al fichero XML
 * correspondiente.
 * 
 * La <i>class</i> incluye un <i>constructor</i> protegido para acceder a un fichero ubicado en la URL indicada o bien a un fichero ubicado en memoria interna
 * con nombre conocido.
 * 
 * @see InternalStorageHandler
 */
public abstract class BaseParser {
	
	/** El nombre del archivo guardado en memoria interna que vamos a parsear. */
	private String mFileName;
	/** La URL desde donde vamos a realizar la descarga del fichero XML. */
	private URL mUrl;
	/** El contexto para el Handler de la memoria interna. */
	private Context mContext;
	
	// Parser que lee el fichero desde una URL
	protected BaseParser(URL url, Context contexto) throws MalformedURLException {
		// Only the URL is kept; mFileName stays null, so subclasses built this way must read
		// through getInputStreamFromUrl.
		if (url != null) {
			this.mUrl = url;
		}
		
		mContext = contexto;
	}
	
	// Parser que lee el fichero desde la memoria interna
	protected BaseParser(String fileName, Context contexto) throws MalformedURLException {
		// Only the file name is kept; mUrl stays null, so subclasses built this way must read
		// through getInputStreamFromFile.
		if (fileName != null) {
			this.mFileName = fileName;
		}
		
		mContext = contexto;
	}
	
	/**
	 * Devuelve el <i>InputStream</i> de un fichero <b>guardado en memoria interna del sistema</b>.
	 * @return	Un <code>InputStream</code> correspondiente al archivo XMl indicado.
	 * @throws InternalStorageHandlerException
	 * @throws IOException
	 */
	protected InputStream getInputStreamFromFile() throws IOException, InternalStorageHandlerException {
		// Opens a new stream on every call; the caller owns it and must close it.
		// El objeto que nos permite obtener un InputStream desde memoria interna
		InternalStorageHandler ish = new InternalStorageHandler(this.mContext);
		return ish.getInputStream(this.mFileName);
	}
	
	/**
	 * Devuelve el <i>InputStream</i> de un fichero cuya <b>URL conocemos</b>.
	 * @return	Un <code>InputStream</code> correspondiente al archivo XMl indicado.
	 * @throws InternalStorageHandlerException
	 * @throws IOException
	 */
	protected InputStream getInputStreamFromUrl() throws IOException, InternalStorageHandlerException {
		// Each call opens a new connection; the caller must close the returned stream.
		// El objeto que nos permite obtener un InputStream desde una URL
		InternalStorageHandler ish = new InternalStorageHandler(this.mContext);
		return ish.getInputStream(this.mUrl);
	}
	
}
