package es.elnefen.params.model.sections;

import java.io.Serializable;

/**
 * One section of the app (a page of the main screen and a row of the menu), read by Gson.
 */
public class Section implements Serializable {

	private String id;
	private String name;
	private String type;
	private String url;
	private String url2;
	/**
	 * False when the key is missing.
	 */
	private boolean show;
	private String adKey;
	/**
	 * Null when the params have no native block. The url "" and pos -1 defaults exist only inside
	 * NativeSection.
	 */
	private NativeSection nativeSection;
	/**
	 * Set at run time by the menu (LINE_MENU), not read from the params.
	 */
	private boolean lineMenu;

	public Section() {

	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getUrl2() {
		return url2;
	}

	public boolean isShow() {
		return show;
	}

	public String getAdKey() {
		return adKey;
	}

	public NativeSection getNativeSection() {
		return nativeSection;
	}

	public boolean isLineMenu() {
		return lineMenu;
	}

	/**
	 * Every Section that Gson builds starts with false; only this setter changes it.
	 */
	public void setLineMenu(boolean lineMenu) {
		this.lineMenu = lineMenu;
	}
}
