/*
 * Draws up to three page titles of a ViewPager, with a marker under the middle one, and turns taps
 * on the side titles into page changes. setViewPager makes this view the pager's page change
 * listener. It keeps currentPage in step with the pager and passes every callback on to the
 * listener set on this view. currentPage drives both drawing and taps, and it is kept when view
 * state is restored.
 */
package com.jalreto.mcclient.gui.call;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the titles of a pager's pages above it: the current page's title in the middle, its
 * neighbours at the sides, and an underline or triangle below the current one. A tap on a side
 * title turns to that page.
 */
public final class TitlePageIndicator extends View implements PagerController {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Null until setViewPager is called; setCurrentItem throws without it, and drawing and taps do
	 * nothing.
	 */
	private ViewPager viewPager;

	private ViewPager.OnPageChangeListener listener;

	private int currentPage;

	private IndicatorStyle style = IndicatorStyle.Underline;

	public TitlePageIndicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final float density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextSize(15 * density);
		// Centred alignment makes the x given to drawText the middle of each title.
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xFFFFFFFF);
		linePaint.setColor(0xFF33B5E5);
		linePaint.setStrokeWidth(3 * density);
	}

	@Override
	public void setViewPager(final ViewPager pager) {
		if (!(pager.getAdapter() instanceof PageTitleProvider)) {
			throw new IllegalStateException("the pager's adapter does not provide titles");
		}
		viewPager = pager;
		// This replaces any listener set on the pager itself, so other code listens through this
		// view's setOnPageChangeListener, which gets every callback passed on.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(final ViewPager pager, final int startPosition) {
		setViewPager(pager);
		setCurrentItem(startPosition);
	}

	@Override
	public void setCurrentItem(final int item) {
		if (viewPager == null) {
			throw new IllegalStateException("no view pager bound");
		}
		viewPager.setCurrentItem(item);
		// Set here as well, so the titles follow the call at once.
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(final ViewPager.OnPageChangeListener pageChangeListener) {
		listener = pageChangeListener;
	}

	/** Draws the titles anew, after the pages changed. */
	public void refresh() {
		invalidate();
	}

	@Override
	public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, offset, offsetPixels);
		}
	}

	@Override
	public void onPageSelected(final int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// The height is two and a half text sizes: at density 1 the text is 15 px and the height
		// 37 px. The width always takes what the parent offers.
		final int height = (int) (textPaint.getTextSize() * 2.5f);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null) {
			return;
		}
		final PageTitleProvider titles = (PageTitleProvider) viewPager.getAdapter();
		final int count = viewPager.getAdapter().getCount();
		final int width = getWidth();
		// Puts the baseline a third of the text size below the vertical centre, so the text sits
		// roughly in the middle.
		final float baseline = getHeight() / 2f + textPaint.getTextSize() / 3f;
		// Pages before the first or after the last are skipped, so the first page shows no left
		// title. For width 900 the titles centre at 150, 450 and 750.
		for (int page = currentPage - 1; page <= currentPage + 1; page++) {
			if (page < 0 || page >= count) {
				continue;
			}
			textPaint.setAlpha(page == currentPage ? 255 : 128);
			canvas.drawText(titles.getPageTitle(page), width / 2f + (page - currentPage) * width / 3f, baseline,
					textPaint);
		}
		// Drawing half the stroke width above the bottom edge keeps the whole line inside the
		// view.
		final float bottom = getHeight() - linePaint.getStrokeWidth() / 2;
		switch (IndicatorStyleMap.$SwitchMap$com$jalreto$mcclient$gui$call$IndicatorStyle[style.ordinal()]) {
			case 1:
				// Draws a caret whose half width and height are a quarter of bottom. With height
				// 75 and stroke 6, bottom is 72 and the caret rises 18 px over 36 px at the
				// centre.
				canvas.drawLine(width / 2f - bottom / 4, bottom, width / 2f, bottom - bottom / 4, linePaint);
				canvas.drawLine(width / 2f, bottom - bottom / 4, width / 2f + bottom / 4, bottom, linePaint);
				break;
			case 2:
				// Draws a line under the middle title, across the middle third of the width.
				canvas.drawLine(width / 3f, bottom, width * 2 / 3f, bottom, linePaint);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (viewPager == null || event.getAction() != MotionEvent.ACTION_UP) {
			// Once a pager is bound every event is taken, so the ACTION_UP of a tap arrives;
			// without a pager no event is taken.
			return viewPager != null;
		}
		// A tap in the left third goes back and one in the right third goes forward, unless the
		// page is already the first or last. Taps in the middle third do nothing.
		final int third = getWidth() / 3;
		if (event.getX() < third && currentPage > 0) {
			setCurrentItem(currentPage - 1);
		} else if (event.getX() > 2 * third && currentPage < viewPager.getAdapter().getCount() - 1) {
			setCurrentItem(currentPage + 1);
		}
		return true;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final TitlePageIndicator$SavedState state = new TitlePageIndicator$SavedState(super.onSaveInstanceState());
		state.currentPage = currentPage;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		final TitlePageIndicator$SavedState saved = (TitlePageIndicator$SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		currentPage = saved.currentPage;
		// Only the indicator's own page is restored; the pager is not moved.
		requestLayout();
	}
}
