package es.elnefen.params.model.sections;

import java.io.Serializable;

/**
 * The native promo of a section: url "" and pos -1 mean none.
 */
public class NativeSection implements Serializable {

	/**
	 * These defaults hold only when the key is absent from the JSON.
	 */
	private String url = "";
	private int pos = -1;

	public NativeSection() {

	}

	public String getUrl() {
		return url;
	}

	public int getPos() {
		return pos;
	}
}
