/*
 * A FrameLayout that takes vertical drags over from its children and reports them to an
 * OnScrollListener. The listener receives a delta per move, a velocity on release and an idle call
 * when the gesture ends. onInterceptTouchEvent watches each gesture and claims it once the tracked
 * pointer has passed the touch slop vertically while staying within it horizontally. onTouchEvent
 * then turns moves into onDrag calls and the release into onFling. Both methods share the tracked
 * pointer, touch positions, dragging flag and a VelocityTracker that is obtained lazily and
 * released on detach.
 */
package jp.velvolio.portal.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class DraggingManagerLayout extends FrameLayout {
    /**
     * Set when the listener accepts a fling, so the following idle() skips onIdle for that
     * gesture.
     */
    private boolean isFling = false;
    private boolean isDragging = false;

    private int initialTouchX;
    private int initialTouchY;
    private int lastTouchX;
    private int lastTouchY;
    
    private int scrollPointerId;
    private int touchSlop;
    /**
     * Extra pixels below the measured height where a down event is still accepted; set through
     * updateDraggableOffset.
     */
    private int draggableOffset;
    private int maximumVelocity;

    private VelocityTracker velocityTracker;
    private OnScrollListener listener;


    public DraggingManagerLayout(Context context) {
        this(context, null);
    }

    public DraggingManagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggingManagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The next touch obtains a new tracker.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void setup() {
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        maximumVelocity = vc.getScaledMaximumFlingVelocity();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    private void dragging() {
        this.isDragging = true;
    }

    /**
     * Resets for the next gesture. onIdle is skipped when the gesture ended in an accepted fling,
     * and isFling is cleared afterwards in either case.
     */
    private void idle() {
        isDragging = false;
        if (listener != null && !isFling) {
            listener.onIdle();
        }
        isFling = false;
    }

    private void onPointerUp(MotionEvent e) {
        final int actionIndex = e.getActionIndex();
        // Only the lift of the tracked pointer matters. Tracking moves to pointer index 0 or 1,
        // and both initial and last positions reset to it, so the slop check and deltas restart
        // from there.
        if (e.getPointerId(actionIndex) == scrollPointerId) {
            // Pick a new pointer to pick up the slack.
            final int newIndex = actionIndex == 0 ? 1 : 0;
            scrollPointerId = e.getPointerId(newIndex);
            // Adding 0.5f before truncating rounds positive coordinates to the nearest pixel.
            initialTouchX = lastTouchX = (int) (e.getX(newIndex) + 0.5f);
            initialTouchY = lastTouchY = (int) (e.getY(newIndex) + 0.5f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every intercepted event feeds the tracker, so the velocity covers the gesture from
        // before it was claimed.
        velocityTracker.addMovement(e);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                scrollPointerId = e.getPointerId(0);
                lastTouchX = (int) (e.getX() + 0.5f);
                initialTouchX = lastTouchX;
                lastTouchY = (int) (e.getY() + 0.5f);
                initialTouchY = lastTouchY;

            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A new finger becomes the tracked pointer and restarts the slop measurement.
                scrollPointerId = e.getPointerId(actionIndex);
                lastTouchX = (int) (e.getX(actionIndex) + 0.5f);
                initialTouchX = lastTouchX;
                lastTouchY = (int) (e.getY(actionIndex) + 0.5f);
                initialTouchY = lastTouchY;

            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
                onPointerUp(e);
            }
            break;

            case MotionEvent.ACTION_MOVE: {

                final int index = e.findPointerIndex(scrollPointerId);
                // The tracked pointer may be missing from this event; the gesture is then not
                // intercepted.
                if (index < 0) {
                    return false;
                }

                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);

                if (!isDragging()) {
                    final int dx = x - initialTouchX;
                    final int dy = y - initialTouchY;
                    // 縦方向の移動がスロップを超え、横方向は超えていない場合にドラッグ開始
                    if (Math.abs(dx) < touchSlop && Math.abs(dy) > touchSlop) {
                        // Moves the last position past the slop, so the first onDrag reports only
                        // motion beyond it. With slop 8 and a down at y=100, a move to 110 sets
                        // lastTouchY to 108, and the next move to 110 reports dy = -2.
                        lastTouchY = initialTouchY + touchSlop * (dy < 0 ? -1 : 1);
                        dragging();
                    }
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker != null) {
                    velocityTracker.clear();
                }
                idle();
            }
            break;

            case MotionEvent.ACTION_UP: {
                velocityTracker.clear();
            }
            break;

        }

        // Returning true sends the rest of the gesture to onTouchEvent.
        return isDragging();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();

        boolean eventAddedToVelocityTracker = false;

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {

                scrollPointerId = e.getPointerId(0);
                lastTouchX = (int) (e.getX() + 0.5f);
                initialTouchX = lastTouchX;
                lastTouchY = (int) (e.getY() + 0.5f);
                initialTouchY = lastTouchY;
                final int downPosition = lastTouchY;

                // Refusing the down event means no further events of this gesture reach this view.
                // Example: height 300 and offset 50 refuse downs below y=350.
                if (downPosition > getMeasuredHeight() + draggableOffset) {
                    return false;
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                scrollPointerId = e.getPointerId(actionIndex);
                lastTouchX = (int) (e.getX(actionIndex) + 0.5f);
                initialTouchX = lastTouchX;
                lastTouchY = (int) (e.getY(actionIndex) + 0.5f);
                initialTouchY = lastTouchY;
            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
                onPointerUp(e);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(scrollPointerId);
                if (index < 0) {
                    return false;
                }

                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);

                // Deltas are previous minus current, so a finger moving up gives a positive dy.
                int dx = lastTouchX - x;
                int dy = lastTouchY - y;

                if (!isDragging()) {
                    boolean startScroll = false;

                    // 縦方向の移動がスロップを超え、横方向は超えていない場合にドラッグ開始
                    if (Math.abs(x - initialTouchX) < touchSlop && Math.abs(y - initialTouchY) > touchSlop) {
                        startScroll = true;
                        if (dy > 0) {
                            // Reached when the slop check happens here rather than in
                            // onInterceptTouchEvent. The slop is taken off the first delta: moving
                            // from 100 to 90 with slop 8 gives dy 10 - 8 = 2.
                            dy -= touchSlop;
                        } else {
                            dy += touchSlop;
                        }
                    }

                    if (startScroll) {
                        dragging();
                    }
                }

                if (isDragging()) {
                    // Last positions advance only while dragging, so before that the delta keeps
                    // measuring from the down point.
                    lastTouchX = x;
                    lastTouchY = y;

                    final OnScrollListener listener = this.listener;
                    if (listener != null) {
                        listener.onDrag(dx, dy);
                        final ViewParent parent = this.getParent();
                        // Asks ancestors not to intercept the rest of the drag; this happens only
                        // when a listener is set.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker != null) {
                    velocityTracker.clear();
                }
                idle();
            }
            break;

            case MotionEvent.ACTION_UP: {
                // The release is added before the velocity is computed, and the flag stops it from
                // being added a second time below.
                velocityTracker.addMovement(e);
                eventAddedToVelocityTracker = true;
                // Velocity in pixels per second, capped at the system's maximum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);

                float xVel = velocityTracker.getXVelocity(scrollPointerId);
                float yVel = velocityTracker.getYVelocity(scrollPointerId);
                // Negated to match the sign of the drag deltas, so an upward flick gives a
                // positive yVel.
                xVel = -xVel;
                yVel = -yVel;

                if (listener != null) {
                    // Only a drag ends in a fling; a tap or a sideways swipe does not.
                    if (isDragging() && (xVel != 0 || yVel != 0)) {
                        // The listener's return value decides whether idle() skips onIdle.
                        this.isFling = listener.onFling((int) xVel, (int) yVel);
                    }
                }

                idle();
                if (velocityTracker != null) {
                    velocityTracker.clear();
                }
            }
            break;

        }

        // Other actions are added to the tracker after the switch; an early return skips this.
        if (!eventAddedToVelocityTracker) {
            velocityTracker.addMovement(e);
        }
        // Consumes the event so the gesture's later events keep arriving here.
        return true;
    }

    public boolean isDragging() {
        return isDragging;
    }

    public void updateDraggableOffset(int value) {
        draggableOffset = value;
    }

    public interface OnScrollListener {
        boolean onFling(int velocityX, int velocityY);

        void onDrag(int dx, int dy);

        void onIdle();
    }
}
