package es.elnefen.view.customImageView.touch.library;

import android.content.Context;
import android.util.AttributeSet;

import es.elnefen.gui.image.ImageDetailFragment;

/**
 * Zoomable image view of the gallery, on top of the imagezoom library's ImageViewTouch: a double
 * tap zooms (library) and then lets the page show or hide its caption.
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

	public ImageViewTouch(Context context) {
		// Same as inflating without attributes: the library gets null attrs.
		super(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageFragment(final ImageDetailFragment fragment) {
		// Replaces any double-tap listener set before; the view keeps a reference to the fragment
		// while it lives.
		setDoubleTapListener(new OnImageViewTouchDoubleTapListener() {
			@Override
			public void onDoubleTap() {
				fragment.hideOrShowText();
			}
		});
	}

	public void setFitToScreen(boolean fitToScreen) {
		// FIT_IF_BIGGER only shrinks images larger than the view; smaller ones keep their size.
		setDisplayType(fitToScreen ? DisplayType.FIT_TO_SCREEN : DisplayType.FIT_IF_BIGGER);
	}
}
