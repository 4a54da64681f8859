/*
 * Serializable holder of two general settings: a flag that is false and a string that is null
 * until they are set.
 */
package es.elnefen.params.model.config;

import java.io.Serializable;

public class Config implements Serializable {

	private boolean rssFull;
	private String lineMenu;

	public Config() {

	}

	public boolean isRssFull() {
		return rssFull;
	}

	public void setRssFull(boolean rssFull) {
		this.rssFull = rssFull;
	}

	public String getLineMenu() {
		return lineMenu;
	}

	public void setLineMenu(String lineMenu) {
		this.lineMenu = lineMenu;
	}

}
