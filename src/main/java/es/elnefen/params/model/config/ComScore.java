package es.elnefen.params.model.config;

import java.io.Serializable;

/**
 * ComScore settings. enabled is false and each string null until set.
 */
public class ComScore implements Serializable {

	/**
	 * Stays false when the key is missing, so ComScore is off unless the params switch it on.
	 */
	private boolean enabled;
	private String site;
	private String c2;
	private String secretCode;

	public ComScore() {

	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getSite() {
		return site;
	}

	public String getC2() {
		return c2;
	}

	public String getSecretCode() {
		return secretCode;
	}
}
