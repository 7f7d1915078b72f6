/*
 * A header that slides upward through translationY. The slide is clamped so at most its height
 * minus the tab layout's height goes off screen, which keeps the tab strip visible. Heights are
 * taken in onMeasure and onSizeChanged and reported through OnChangeHeightListener, and each
 * effective change of translation is reported through OnOffsetChangedListener. Every translation,
 * including flings that ViewFlinger runs frame by frame, is ignored until enableScroll is called.
 * Translation and heights survive through the saved instance state.
 */
package jp.velvolio.portal.component;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;

import jp.velvolio.portal.R;
import jp.velvolio.portal.activity.MainActivity;
import jp.velvolio.portal.utils.LogUtils;

public class CustomHeaderLayout extends LinearLayout {
    private static final String TAG = "CustomHeaderLayout";

    private final ViewFlinger flinger = new ViewFlinger();

    private int currentHeight;
    private int currentTabHeight;
    private View tabLayout;
    /**
     * One-shot flag, set by adjustHeaderPosition and cleared by the next onSizeChanged.
     */
    private boolean isAdjustHeaderPosition;

    private boolean isEnableScroll;

    private OnChangeHeightListener listener;
    private OnOffsetChangedListener offsetListener;

    public CustomHeaderLayout(Context context) {
        super(context);
    }

    public CustomHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setupView() {
        // Looked up on attach because onMeasure and onSizeChanged read this child's measured
        // height; both depend on the layout containing it.
        tabLayout = findViewById(R.id.topFullTabLayout);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int headerHeight = getMeasuredHeight();

        // A zero height is skipped, so the last known heights are kept.
        if (headerHeight <= 0) {
            return;
        }
        final int tabHeight = tabLayout.getMeasuredHeight();
        this.currentHeight = headerHeight;
        this.currentTabHeight = tabHeight;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState myState = new SavedState(superState);
        myState.translationY = getTranslationY();
        myState.headerHeight = this.currentHeight;
        myState.tabHeight = this.currentTabHeight;
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The cast expects the SavedState produced by onSaveInstanceState.
        final SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        this.currentHeight = myState.headerHeight;
        this.currentTabHeight = myState.tabHeight;
        // Goes through setTranslationY, so the saved offset is applied only if scrolling is
        // already enabled, and it is clamped against the restored heights.
        updateTranslationY(myState.translationY);
        if (listener != null) {
            listener.onChangeHeight(this.currentHeight, this.currentTabHeight);
        }
    }

    /**
     * 次に高さの変化があった場合に、タブスクロール領域の位置に合わせる
     */
    public void adjustHeaderPosition() {
        isAdjustHeaderPosition = true;
    }

    public void enableScroll() {
        isEnableScroll = true;
    }

    public void disableScroll() {
        // The running fling is stopped before the flag is cleared, so no pending frame moves the
        // header afterwards.
        stopScroll();
        isEnableScroll = false;
    }
    
    public void setOnChangeHeightListener(final OnChangeHeightListener listener) {
        this.listener = listener;
    }

    public void setOnOffsetChangedListener(final OnOffsetChangedListener listener) {
        this.offsetListener = listener;
    }

    /**
     * ヘッダ領域が大きく時に、コンテンツ領域とスクロールする
     *
     * @param y
     */
    public void updateTranslationY(float y) {
        setTranslationY(y);
    }

    @Override
    public void setTranslationY(float translationY) {
        // Every translation path, including updateTranslationY, fling frames and restore, does
        // nothing while scrolling is disabled.
        if (!isEnableScroll) {
            return;
        }

        final float currentTranslationY = getTranslationY();
        // Example: height 500 and tab height 100 give the range -400 to 0, so -600 becomes -400
        // and 50 becomes 0.
        final float newTranslationY = Math.min(0, Math.max(-(currentHeight - currentTabHeight), translationY));

        LogUtils.d(TAG, "header view setTranslationY(old=" + currentTranslationY + "/param=" + translationY + "/new=" + newTranslationY + ")");
        // The offset listener fires only when the clamped value actually differs from the current
        // one.
        if (newTranslationY != getTranslationY()) {
            super.setTranslationY(newTranslationY);
            if (offsetListener != null) {
                offsetListener.onOffsetChanged(this, (int) newTranslationY);
            }
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        currentHeight = h;
        currentTabHeight = tabLayout.getMeasuredHeight();

        if (listener != null) {
            listener.onChangeHeight(currentHeight, currentTabHeight);
        }

        if (isAdjustHeaderPosition) {
            LogUtils.d(TAG, "adjust header position.");
            // Shifting by the height difference keeps the bottom edge in place. Growing from 500
            // to 600 at translation -100 moves the translation to -200, and the bottom stays at
            // 400 in both cases.
            updateTranslationY(getTranslationY() + (oldh - h));
            final Context context = getContext();
            // When the hosting context is MainActivity, it is then told to propagate the scroll,
            // with a null argument.
            if (context instanceof MainActivity) {
                ((MainActivity) context).propagateScroll(null);
            }
            isAdjustHeaderPosition = false;
        }

        LogUtils.d(TAG, "header onSizeChanged(" + w + "/" + h + "/" + oldw + "/" + oldh + "/" + currentTabHeight + ")");
    }

    public void fling(final int velocityY) {
        if(isEnableScroll) {
            flinger.fling(velocityY);
        }
    }

    public void stopScroll() {
        flinger.stop();
    }

    public interface OnChangeHeightListener {
        void onChangeHeight(int headerHeight, int tabHeight);
    }

    public interface OnOffsetChangedListener {
        void onOffsetChanged(CustomHeaderLayout headerView, int verticalOffset);
    }

    /**
     * Runs a fling frame by frame. The OverScroller moves an unbounded virtual position from 0,
     * and each frame's change in it is subtracted from the translation, so a positive velocity
     * moves the header up. Clamping happens only in setTranslationY.
     */
    class ViewFlinger implements Runnable {
        /**
         * While run executes, postOnAnimation only records a request, and
         * enableRunOnAnimationRequests posts it once at the end. Requests made during a frame
         * therefore queue at most one callback.
         */
        private boolean mEatRunOnAnimationRequest = false;
        private boolean mReSchedulePostAnimationCallback = false;
        private int lastFlingY;

        private Interpolator interpolator = new FlingInterpolator();
        private OverScroller scroller = new OverScroller(CustomHeaderLayout.this.getContext(), interpolator);

        public ViewFlinger() {}

        private void disableRunOnAnimationRequests() {
            mReSchedulePostAnimationCallback = false;
            mEatRunOnAnimationRequest = true;
        }

        private void enableRunOnAnimationRequests() {
            mEatRunOnAnimationRequest = false;
            if (mReSchedulePostAnimationCallback) {
                postOnAnimation();
            }
        }

        private void postOnAnimation() {
            if (mEatRunOnAnimationRequest) {
                mReSchedulePostAnimationCallback = true;
            } else {
                // Removing the callback first keeps at most one frame pending.
                removeCallbacks(this);
                ViewCompat.postOnAnimation(CustomHeaderLayout.this, this);
            }
        }

        public void fling(int velocityY) {
            // Reset because the scroller starts from position 0 on every fling.
            lastFlingY = 0;
            scroller.fling(0, 0, 0, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
            postOnAnimation();
        }

        @Override
        public void run() {
            // Ends the fling if the view was detached between frames.
            if (!isAttachedToWindow()) {
                stop();
                return;
            }

            disableRunOnAnimationRequests();
            final OverScroller scroller = this.scroller;
            if (scroller.computeScrollOffset()) {
                final int y = scroller.getCurrY();
                final int dy = y - lastFlingY;
                lastFlingY = y;

                updateTranslationY(getTranslationY() - dy);

                // Schedules the next frame until the scroller reports it has finished.
                if (!scroller.isFinished()) {
                    postOnAnimation();
                }
            }
            enableRunOnAnimationRequests();
        }

        public void stop() {
            removeCallbacks(this);
            scroller.abortAnimation();
        }
    }

    /**
     * Quintic ease-out, (t-1)^5 + 1. It gives 0 at t=0, 0.96875 at t=0.5 and 1 at t=1, so most of
     * the distance is covered early in the fling.
     */
    private static class FlingInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    }

    /**
     * Fields are written and read in the same order, a float and then two ints. Changing one side
     * without the other corrupts the restored state.
     */
    static class SavedState extends BaseSavedState {
        float translationY;
        int headerHeight;
        int tabHeight;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.translationY = in.readFloat();
            this.headerHeight = in.readInt();
            this.tabHeight = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(this.translationY);
            out.writeInt(this.headerHeight);
            out.writeInt(this.tabHeight);
        }

        //  required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
