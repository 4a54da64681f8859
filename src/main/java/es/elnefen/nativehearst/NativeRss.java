/*
 * Holds the fields Gson reads from a native item. With no setters, values come only from
 * deserialization, and any key missing from the JSON leaves its field null.
 */
package es.elnefen.nativehearst;

import java.util.ArrayList;

/**
 * Gson model of a section's native item; keys are the field names.
 */
public class NativeRss {
	
	private String titulo;
	private String entradilla;
	private String texto;
	private String tipo;
	private String extra;
	private String image_cua_a;
	private ArrayList<NativeImage> imagenes;
	
	public String getTitulo() {
		return titulo;
	}
	public String getEntradilla() {
		return entradilla;
	}
	public String getTexto() {
		return texto;
	}
	public String getTipo() {
		return tipo;
	}
	public String getExtra() {
		return extra;
	}
	public String getImage_cua_a() {
		return image_cua_a;
	}
	public ArrayList<NativeImage> getImagenes() {
		return imagenes;
	}
}
