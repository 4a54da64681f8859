/*
 * Serializable bean for a small set of special-case settings: two flags, one int position and four
 * URL strings. No method links them; each value is set and read on its own.
 */
package es.elnefen.params.model.config;

import java.io.Serializable;

public class Especiales implements Serializable {

	/**
	 * forceLive and testMode start false, posLive starts at 0 and each URL starts null; nothing
	 * here ties testUrl to testMode.
	 */
	private boolean forceLive;
	private int posLive;
	private String urlGPActual;
	private String urlLive;
	private String testUrl;
	private boolean testMode;
	private String neumaticosUrl;

	public Especiales() {

	}

	public boolean isForceLive() {
		return forceLive;
	}

	public void setForceLive(boolean forceLive) {
		this.forceLive = forceLive;
	}

	public int getPosLive() {
		return posLive;
	}

	public void setPosLive(int posLive) {
		this.posLive = posLive;
	}

	public String getUrlGPActual() {
		return urlGPActual;
	}

	public void setUrlGPActual(String urlGPActual) {
		this.urlGPActual = urlGPActual;
	}

	public String getUrlLive() {
		return urlLive;
	}

	public void setUrlLive(String urlLive) {
		this.urlLive = urlLive;
	}

	public boolean isTestMode() {
		return testMode;
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}

	public String getTestUrl() {
		return testUrl;
	}

	public void setTestUrl(String testUrl) {
		this.testUrl = testUrl;
	}

	public String getNeumaticosUrl() {
		return neumaticosUrl;
	}

	public void setNeumaticosUrl(String neumaticosUrl) {
		this.neumaticosUrl = neumaticosUrl;
	}

}
