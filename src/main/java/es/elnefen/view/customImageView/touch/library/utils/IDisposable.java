/*
 * Lets an object release its resources when dispose is called.
 */
package es.elnefen.view.customImageView.touch.library.utils;

public interface IDisposable {
	public void dispose();
}
