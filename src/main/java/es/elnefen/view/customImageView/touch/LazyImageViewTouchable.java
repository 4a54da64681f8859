/*
 * Extends the touch image view so it can carry a cached bitmap and a progress bar; callers attach
 * the bar with setBar and read it or the cached bitmap back later.
 */
package es.elnefen.view.customImageView.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import es.elnefen.view.customImageView.touch.library.ImageViewTouch;

public class LazyImageViewTouchable extends ImageViewTouch
{
	private Bitmap imagenCache;
	private boolean isThumbnail = true;
	private ProgressBar bar;

	public LazyImageViewTouchable(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public LazyImageViewTouchable(Context context)
	{
		super(context);
	}

	public Bitmap getImagenCache()
	{
		return imagenCache;
	}

	public void setBar(ProgressBar bar)
	{
		this.bar = bar;
	}
	
	public ProgressBar getBar()
	{
		return bar;
	}
}
