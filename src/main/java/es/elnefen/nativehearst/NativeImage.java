/*
 * Serializable bean with a title, text, a sharing string and two image strings, all stored and
 * returned unchanged by plain accessors.
 */
package es.elnefen.nativehearst;

import java.io.Serializable;

public class NativeImage implements Serializable{
	
	private String titulo;
	private String image_full_a;
	private String texto;
	/**
	 * Unlike the photo getters in Image, no getter here replaces null with an empty string.
	 */
	private String compartir;
	private String image_min_a;
	
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getImage_full_a() {
		return image_full_a;
	}
	public void setImage_full_a(String image_full_a) {
		this.image_full_a = image_full_a;
	}
	public String getTexto() {
		return texto;
	}
	public void setTexto(String texto) {
		this.texto = texto;
	}
	
	public String getCompartir() {
		return compartir;
	}
	public void setCompartir(String compartir) {
		this.compartir = compartir;
	}
	public String getImage_min_a() {
		return image_min_a;
	}
	public void setImage_min_a(String image_min_a) {
		this.image_min_a = image_min_a;
	}
}
