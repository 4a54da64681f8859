/*
 * Holds push settings with getters only; enabled is false and every string null for any key absent
 * from the source.
 */
package es.elnefen.params.model.config;

import java.io.Serializable;

/**
 * Push notification settings. urlBaseContent is the prefix of a notification's content URL.
 */
public class Notification implements Serializable {

	private boolean enabled;
	private String projectNumber;
	private String id;
	private String url;
	private String urlBaseContent;
	private String urlNative;

	public Notification() {

	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getProjectNumber() {
		return projectNumber;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlBaseContent() {
		return urlBaseContent;
	}

	public String getUrlNative() {
		return urlNative;
	}
}
