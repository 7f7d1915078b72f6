/*
 * Watches each touch event on its way to this container's children and records where the tracked
 * pointer started. It tells the hosting MainActivity when a gesture begins (startDrag), when a
 * mostly downward drag passes the touch slop (enableMovePullToRefresh), and when the gesture ends
 * or is cancelled (disableMovePullToRefresh). After that, every event goes on to the normal
 * FrameLayout dispatch, so children still get it.
 */
package jp.velvolio.portal.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import jp.velvolio.portal.activity.MainActivity;

public class PtrTimingAdjustLayout extends FrameLayout {

	/**
	 * Distance in pixels from ViewConfiguration that a finger must travel before the movement
	 * counts as a drag.
	 */
	private int touchSlop;

	/**
	 * Id of the pointer whose movement is measured; a later finger that lands replaces it.
	 */
	private int scrollPointerId;
	private int initialTouchX;
	private int initialTouchY;

	public PtrTimingAdjustLayout(Context context) {
		this(context, null);
	}

	public PtrTimingAdjustLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtrTimingAdjustLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setup();
	}

	private void setup() {
		ViewConfiguration vc = ViewConfiguration.get(this.getContext());
		touchSlop = vc.getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		final int action = ev.getActionMasked();
		final int actionIndex = ev.getActionIndex();
		// The cast needs the view to be hosted directly in MainActivity, or every touch event
		// throws ClassCastException.
		final MainActivity activity = (MainActivity) this.getContext();

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				scrollPointerId = ev.getPointerId(0);
				// Adding 0.5 before the int cast rounds a non-negative coordinate to the nearest
				// pixel, e.g. 12.6 becomes 13.
				initialTouchX = (int) (ev.getX() + 0.5f);
				initialTouchY = (int) (ev.getY() + 0.5f);
				activity.startDrag();
			} break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				// The newest finger becomes the tracked one and its landing point becomes the new
				// start, so the drag is measured from there.
				scrollPointerId = ev.getPointerId(actionIndex);
				initialTouchX = (int) (ev.getX(actionIndex) + 0.5f);
				initialTouchY = (int) (ev.getY(actionIndex) + 0.5f);
			} break;
			case MotionEvent.ACTION_MOVE: {
				// findPointerIndex returns -1 once the tracked pointer has left the event, and
				// then moves are ignored.
				final int index = ev.findPointerIndex(scrollPointerId);
				if (index >= 0) {
					final int x = (int) (ev.getX(index) + 0.5f);
					final int y = (int) (ev.getY(index) + 0.5f);
					if (!activity.canMovePullToRefresh()) {
						final int dx = x - initialTouchX;
						final int dy = y - initialTouchY;
						// With touchSlop 24, dy 30 and dx 10 this matches; dx -30 or any upward
						// drag does not.
						if (dy > touchSlop && Math.abs(dx) < touchSlop) {
							activity.enableMovePullToRefresh();
						}
					}
				}
			} break;
			case MotionEvent.ACTION_UP: {
				activity.disableMovePullToRefresh();
			} break;
			case MotionEvent.ACTION_CANCEL: {
				activity.disableMovePullToRefresh();
			} break;
		}
		return super.dispatchTouchEvent(ev);
	}

}
