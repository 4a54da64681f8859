/*
 * Serializable bean holding one video's id, title, description, two upload-date strings, two image
 * strings and a video link. Every accessor stores or returns the value unchanged, so each getter
 * gives null until its setter has been called.
 */
package es.elnefen.model.video;

import java.io.Serializable;

public class Video implements Serializable{
	private String 		id;
	private String 		titulo;
	private String 		descripcion;
	/**
	 * Both date fields are kept as plain strings, exactly as set; nothing here parses or checks
	 * their format.
	 */
	private String 		fecha_subida;
	private String 		fecha_subida_mk;
	private String 		imagen_baja;
	private String 		imagen_alta;
	private String 		url_video;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getFecha_subida() {
		return fecha_subida;
	}
	public void setFecha_subida(String fecha_subida) {
		this.fecha_subida = fecha_subida;
	}
	
	public String getFecha_subida_mk() {
		return fecha_subida_mk;
	}
	public void setFecha_subida_mk(String fecha_subida_mk) {
		this.fecha_subida_mk = fecha_subida_mk;
	}
	public String getImagen_baja() {
		return imagen_baja;
	}
	public void setImagen_baja(String imagen_baja) {
		this.imagen_baja = imagen_baja;
	}
	public String getImagen_alta() {
		return imagen_alta;
	}
	public void setImagen_alta(String imagen_alta) {
		this.imagen_alta = imagen_alta;
	}
	public String getUrl_video() {
		return url_video;
	}
	public void setUrl_video(String url_video) {
		this.url_video = url_video;
	}

}
