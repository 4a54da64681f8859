/*
 * Exposes the bitmap held by a drawable to its callers.
 */
package es.elnefen.view.customImageView.touch.library.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable {
	public Bitmap getBitmap();
}
