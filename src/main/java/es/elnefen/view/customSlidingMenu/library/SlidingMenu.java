package es.elnefen.view.customSlidingMenu.library;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Panel deslizante: una capa de menu detras y una capa con el contenido de la actividad encima.
 * Cerrado, el menu esta oculto; abierto, el contenido se desplaza a la derecha el ancho del menu
 * (ancho propio menos el behind offset) y deja el menu a la vista.
 */
public class SlidingMenu extends FrameLayout
{
	// Lado del menu
	public static final int LEFT = 0;

	// Modo de enganche: el contenido de la actividad
	public static final int SLIDING_CONTENT = 1;

	// Ningun gesto sobre el contenido abre el menu
	public static final int TOUCHMODE_NONE = 2;

	private FrameLayout mMenuLayer;
	private FrameLayout mContentLayer;

	/**
	 * The menu is on the left.
	 */
	private int mMode = LEFT;
	private int mBehindOffset = 0;
	private float mFadeDegree = 0f;
	private int mTouchModeAbove = TOUCHMODE_NONE;
	private boolean mOpen = false;

	public SlidingMenu(Context context)
	{
		super(context);

		mMenuLayer = new FrameLayout(context);
		// Starts closed: the menu is hidden until toggle() opens it.
		mMenuLayer.setVisibility(View.INVISIBLE);
		addView(mMenuLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));

		// El contenido va encima del menu
		mContentLayer = new FrameLayout(context);
		addView(mContentLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode)
	{
		mMode = mode;
	}

	/**
	 * @param offset px de contenido que quedan a la vista con el menu abierto
	 */
	public void setBehindOffset(int offset)
	{
		mBehindOffset = offset;
		// The menu width depends on the offset, so the layout is measured again.
		requestLayout();
	}

	public void setFadeDegree(float fadeDegree)
	{
		mFadeDegree = fadeDegree;
	}

	public void setTouchModeAbove(int touchMode)
	{
		mTouchModeAbove = touchMode;
	}

	/**
	 * Mueve la vista puesta con setContentView a la capa de contenido y coloca este panel en su
	 * lugar, en android.R.id.content.
	 */
	public void attachToActivity(Activity activity, int slideStyle)
	{
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		// Only the first child of the content frame is moved. Call after setContentView; otherwise
		// the panel goes in with an empty content layer.
		View content = contentParent.getChildAt(0);
		if (content != null)
		{
			contentParent.removeView(content);
			mContentLayer.addView(content);
		}
		// Fills the content frame the activity's view used to fill.
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes)
	{
		// Any menu set before is replaced, not added to.
		mMenuLayer.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mMenuLayer, true);
	}

	/**
	 * Abre el menu si esta cerrado y lo cierra si esta abierto, sin animacion.
	 */
	public void toggle()
	{
		mOpen = !mOpen;
		mMenuLayer.setVisibility(mOpen ? View.VISIBLE : View.INVISIBLE);
		// getWidth() is 0 before the first layout, so an early open shifts by 0; onSizeChanged
		// applies the real shift once the view has a size.
		mContentLayer.setTranslationX(mOpen ? getMenuWidth(getWidth()) : 0);
	}

	private int getMenuWidth(int width)
	{
		// Example: width 1080 and offset 200 give an 880 px menu. An offset above the width gives
		// 0, never a negative width.
		return Math.max(0, width - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// El menu ocupa el ancho propio menos el behind offset
		mMenuLayer.getLayoutParams().width = getMenuWidth(MeasureSpec.getSize(widthMeasureSpec));
		// The width is set before measuring the children, so this same pass already uses it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (mOpen)
		{
			// Keeps an open menu's shift in step with the new width.
			mContentLayer.setTranslationX(getMenuWidth(w));
		}
	}
}
