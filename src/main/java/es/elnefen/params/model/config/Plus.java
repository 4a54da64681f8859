package es.elnefen.params.model.config;

import java.io.Serializable;

/**
 * Plus offer settings: url points at the plus config JSON.
 */
public class Plus implements Serializable {

	/**
	 * False unless the params set it.
	 */
	private boolean enabled;
	private String url;

	public Plus() {

	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getUrl() {
		return url;
	}
}
