/*
 * Gson-mapped bean for the downloaded plus configuration. Each field is bound by its annotation to
 * a JSON key, so renaming a Java field does not change the key the parser expects.
 */
package es.elnefen.plus.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Config implements Serializable {

	@SerializedName("url")
	private String url;
	/**
	 * Numeric values arrive and stay as strings; getters return the text unchanged, so converting
	 * it and handling non-numeric input is up to the caller.
	 */
	@SerializedName("frecuencia")
	private String frecuencia;
	@SerializedName("limite")
	private String limite;
	@SerializedName("version")
	private String version;

	public Config() {

	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFrecuencia() {
		return frecuencia;
	}

	public void setFrecuencia(String frecuencia) {
		this.frecuencia = frecuencia;
	}

	public String getLimite() {
		return limite;
	}

	public void setLimite(String limite) {
		this.limite = limite;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
