package gr.alverix.android.reader.pagecurl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the provider's page at its margin and scroll. A tap the provider does not take (as a link)
 * goes to it by thirds of the width as previous, center or next; a long press and drag goes to it
 * as a selection. Points are handed on in the page's own coordinates.
 */
public class PageView extends View {
	private PageProvider provider;
	private Bitmap page;
	private boolean night;
	private boolean longTap;
	private final GestureDetector gestures;

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.WHITE);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (provider.tap(x(e), y(e))) {
					refresh();
				} else if (e.getX() < getWidth() / 3) {
					if (provider.previousTap()) {
						show(provider.getPrevious());
					}
				} else if (e.getX() > getWidth() * 2 / 3) {
					if (provider.nextTap()) {
						show(provider.getNext());
					}
				} else {
					provider.centerTap();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (provider.doubletap(x(e), y(e))) {
					refresh();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				longTap = provider.longTapStart(x(e), y(e));
			}
		});
	}

	private float x(MotionEvent e) {
		return e.getX() - provider.getMargin();
	}

	private float y(MotionEvent e) {
		return e.getY() - provider.getScroll();
	}

	private void show(Bitmap b) {
		// A page that could not be rendered leaves the last one on screen.
		if (b != null) {
			page = b;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (provider == null) {
			return false;
		}
		if (provider.hasTouchListener() && provider.getTouchListener().onTouch(this, e)) {
			return true;
		}
		if (longTap && e.getAction() == MotionEvent.ACTION_MOVE) {
			provider.longTapMove(x(e), y(e));
			return true;
		}
		if (longTap && e.getAction() == MotionEvent.ACTION_UP) {
			longTap = false;
			if (provider.longTapEnd(x(e), y(e))) {
				refresh();
			}
			return true;
		}
		return gestures.onTouchEvent(e);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (page != null) {
			canvas.drawBitmap(page, provider.getMargin(), provider.getScroll(), null);
		}
	}

	/** Renders the provider's current page again and redraws. */
	public void refresh() {
		show(provider.getCurrent());
	}

	/** Swaps the background between day and night. */
	public void inverse() {
		night = !night;
		setBackgroundColor(night ? Color.BLACK : Color.WHITE);
	}

	public void setPageProvider(PageProvider provider) {
		this.provider = provider;
		page = null;
		show(provider.initialize());
	}
}
