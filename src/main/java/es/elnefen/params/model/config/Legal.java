package es.elnefen.params.model.config;

import java.io.Serializable;

/**
 * Legal notice settings: url is the page shown when it changes.
 */
public class Legal implements Serializable {

	private boolean enabled;
	/**
	 * Null when the params give no url.
	 */
	private String url;

	public Legal() {

	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getUrl() {
		return url;
	}
}
