/*
 * Serializable holder for one image's title, text, full and small photo strings and a link; only
 * the two photo getters swap a null field for an empty string, so callers can use them without a
 * null check.
 */
package es.elnefen.model.image;

import java.io.Serializable;

public class Image implements Serializable {
	private String	titulo;
	private String	texto;
	private String	fotoFull;
	private String	fotoMini;
	private String	url;

	public String getTitulo() {
		return this.titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto() {
		return this.texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getFotoFull() {
		// An unset photo reads as empty, while title, text and url stay null until set.
		return this.fotoFull != null ? this.fotoFull : "";
	}

	public void setFotoFull(String fotoFull) {
		this.fotoFull = fotoFull;
	}

	public String getFotoMini() {
		return this.fotoMini != null ? this.fotoMini : "";
	}

	public void setFotoMini(String fotoMini) {
		this.fotoMini = fotoMini;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
