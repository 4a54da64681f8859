/*
 * Serializable bean of settings grouped under the Dfp name: an on/off flag, a number of strings
 * (keys, zone, sizes, list positions, colours, a URL) and a number of int values. Accessors only
 * copy values in and out, with no parsing or range checks.
 */
package es.elnefen.params.model.config;

import java.io.Serializable;

public class Dfp implements Serializable {

	/**
	 * Primitive defaults apply until set: enabled starts false and each int field starts at 0.
	 */
	private boolean enabled;
	private String key;
	private String zona;
	/**
	 * Stored as a single unparsed string; this class never splits or checks it.
	 */
	private String sizes;
	/**
	 * No unit is recorded here and no bound is enforced, so zero or negative values pass through
	 * unchanged.
	 */
	private int timer;
	private String keyMelsadex;
	private int timerGlobal;
	private int freqDetailWeb;
	/**
	 * Positions are held as text, not numbers; malformed content only surfaces in the code that
	 * reads and parses it.
	 */
	private String bannerListPos;
	private String bannerListPosAux;
	private int timerInterKill;
	/**
	 * Colours are kept exactly as supplied, with no format check.
	 */
	private String lineColor;
	private String bgColor;
	private String textColor;
	private String gdprUrl;
	private int gdprCont;

	public Dfp() {

	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Placed before zona although the field is declared later; accessor order has no effect on
	 * behaviour.
	 */
	public String getKeyMelsadex() {
		return keyMelsadex;
	}

	public void setKeyMelsadex(String keyMelsadex) {
		this.keyMelsadex = keyMelsadex;
	}

	public String getZona() {
		return zona;
	}

	public void setZona(String zona) {
		this.zona = zona;
	}

	public String getSizes() {
		return sizes;
	}

	public void setSizes(String sizes) {
		this.sizes = sizes;
	}

	public int getTimer() {
		return timer;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}

	public int getTimerGlobal() {
		return timerGlobal;
	}

	public void setTimerGlobal(int timerGlobal) {
		this.timerGlobal = timerGlobal;
	}

	public int getFreqDetailWeb() {
		return freqDetailWeb;
	}

	public void setFreqDetailWeb(int freqDetailWeb) {
		this.freqDetailWeb = freqDetailWeb;
	}

	public String getBannerListPos() {
		return bannerListPos;
	}

	public void setBannerListPos(String bannerListPos) {
		this.bannerListPos = bannerListPos;
	}

	public String getBannerListPosAux() {
		return bannerListPosAux;
	}

	public void setBannerListPosAux(String bannerListPosAux) {
		this.bannerListPosAux = bannerListPosAux;
	}

	public int getTimerInterKill() {
		return timerInterKill;
	}

	public void setTimerInterKill(int timerInterKill) {
		this.timerInterKill = timerInterKill;
	}

	public String getLineColor() {
		return lineColor;
	}

	public void setLineColor(String lineColor) {
		this.lineColor = lineColor;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getGdprUrl() {
		return gdprUrl;
	}

	public void setGdprUrl(String gdprUrl) {
		this.gdprUrl = gdprUrl;
	}

	public int getGdprCont() {
		return gdprCont;
	}

	public void setGdprCont(int gdprCont) {
		this.gdprCont = gdprCont;
	}

}
