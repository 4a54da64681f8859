package es.elnefen.params.model.config;

import java.io.Serializable;

/**
 * Analytics settings. enabled is false and token null until set.
 */
public class Analytics implements Serializable {

	private boolean enabled;
	private String token;

	/**
	 * Gson builds the object through this constructor, so a missing key keeps the field's default.
	 */
	public Analytics() {

	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getToken() {
		return token;
	}
}
