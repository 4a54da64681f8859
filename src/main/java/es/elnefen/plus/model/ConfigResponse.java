package es.elnefen.plus.model;

import com.google.gson.annotations.SerializedName;

/**
 * Root of the plus config JSON: {"config": {...}}.
 */
public class ConfigResponse {

	/**
	 * Matches the field name. Kept explicit so renaming the field won't change the JSON key.
	 */
	@SerializedName("config")
	private Config config;

	public ConfigResponse() {

	}

	public Config getConfig() {
		return config;
	}
}
