/*
 * Serializable bean of five string values under contact data; each starts null and is changed only
 * through its own setter, with no checks.
 */
package es.elnefen.params.model.config;

import java.io.Serializable;

public class Contact implements Serializable {

	private String logo;
	private String web;
	private String appName;
	private String info;
	private String cookies;

	public Contact() {

	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getWeb() {
		return web;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * Accessors follow a different order than the fields; each pair still touches only its own
	 * field.
	 */
	public String getCookies() {
		return cookies;
	}

	public void setCookies(String cookies) {
		this.cookies = cookies;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
