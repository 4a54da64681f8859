package es.elnefen.xml;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.InputSource;

/**
 * Acceso a ficheros XML en la memoria interna.
 * 
 * - Método para descargar un XML desde una URL y guardarlo en memoria interna.
 * - Método para acceder al InputStream de un fichero guardado.
 * - Método para copiar un Inputstream en disco.
 * - Método para acceder al InputStream de una URL.
 */
public class InternalStorageHandler {

	private Context context;

	public InternalStorageHandler(Context context) {
		this.context = context;
	}

	/**
	 * Escribe el archivo correspondiente a la URL en memoria interna.
	 * @param url				La URL del XML a descargar. 
	 * @param filename	El nombre del archivo.
	 * @throws InternalStorageHandlerException 
	 */
	public void write(String url, String filename) throws InternalStorageHandlerException
	{
		// 1024 * 10 = 10240 bytes (10 KiB) per read.
		final int BUFFER_SIZE = 1024 * 10;
		byte[] buffer = new byte[BUFFER_SIZE];
		try
		{
			URL mUrl = new URL(url);
			URLConnection mUrlConnection = mUrl.openConnection();
			InputStream is = mUrlConnection.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			// MODE_PRIVATE replaces any existing file with this name and keeps it readable only by
			// this app.
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try
			{
				// read returns -1 at end of stream; a shorter read just writes fewer bytes.
				int bufferLength = bis.read(buffer, 0, BUFFER_SIZE);
				
				// Escribimos el contenido del buffer en el fichero
				while (bufferLength != -1)
				{
					fos.write(buffer, 0, bufferLength);
					
					bufferLength = bis.read(buffer, 0, BUFFER_SIZE);
				}
			}
			finally
			{
				fos.close();
				is.close();
			}
		}
		catch (MalformedURLException e)
		{
			throw new InternalStorageHandlerException(e);
		}
		catch (IOException e)
		{
			throw new InternalStorageHandlerException(e);
		}
	}

	/**
	 * The returned source wraps an open file stream, which the caller must close.
	 */
	public InputSource getInputSource(String filename) throws InternalStorageHandlerException
	{
		try
		{
			FileInputStream fis =  context.openFileInput(filename);

			return new InputSource(fis);
		}
		catch (FileNotFoundException e)
		{
			throw new InternalStorageHandlerException(e);
		}
	}
	
	public InputStream getInputStream(String filename) throws InternalStorageHandlerException
	{
		try
		{
			return context.openFileInput(filename);
		}
		catch (FileNotFoundException e)
		{
			throw new InternalStorageHandlerException(e);
		}
	}
	
	/**
	 * Any failure opening the connection is wrapped in InternalStorageHandlerException; the caller
	 * closes the returned stream.
	 */
	public InputStream getInputStream(URL url) throws InternalStorageHandlerException
	{
		try{
			URLConnection mUrlConnection = url.openConnection();
			
			return mUrlConnection.getInputStream();
		}
		catch (Exception e)
		{
			throw new InternalStorageHandlerException(e);
		}
	}
	
	public void renombrar(String rutaOrigen, String rutaDestino) {
		// Both paths are resolved relative to the app's private files directory.
		File archivoOrigen = new File(context.getFilesDir(), rutaOrigen);
		File archivoDestino = new File(context.getFilesDir(), rutaDestino);
		
		archivoOrigen.renameTo(archivoDestino);
	}
	
	/**
	 * Copies the stream into a file in the private files directory, replacing its contents, then
	 * closes both streams. A failed read or write is thrown as InternalStorageHandlerException.
	 */
	public void renombrar(InputStream origen, String rutaDestino) throws InternalStorageHandlerException {		
		File archivoDestino = new File(context.getFilesDir(), rutaDestino);
		
		try {
			OutputStream outputStream = new FileOutputStream(archivoDestino);
			try {
			    byte[] buf = new byte[1024];
			    int len;
			    // Stops at end of stream, when read returns -1.
			    while ((len = origen.read(buf)) > 0) {
			        outputStream.write(buf, 0, len);
			    }
			} finally {
			    outputStream.close();
			    origen.close();
			}
		} catch (FileNotFoundException e) {
			throw new InternalStorageHandlerException(e);
		} catch (IOException e) {
			throw new InternalStorageHandlerException(e);
		}
		
	}

}
