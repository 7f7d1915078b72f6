/*
 * Draws a pull-to-refresh header whose image grows with the pull distance and stays centered in
 * the revealed strip, then shows a spinning ring while a refresh runs. setup makes the view the
 * header and UI handler of a PtrFrameLayout. That layout's callbacks then drive resetView,
 * onUIPositionChange and onUIRefreshBegin. When the ring has faded in, showListener tells the
 * OnRefreshAnimationListener. Later, onRefreshCompleteStartAnimation starts the fade and shrink,
 * and closeListener calls refreshComplete once the shrink value drops below 0.2. The image scale
 * lives in an image matrix, and lastScaleY carries the latest vertical scale into the centering
 * math.
 */
package jp.velvolio.portal.component;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import in.srain.cube.views.ptr.indicator.PtrTensionIndicator;

import jp.velvolio.portal.R;

/**
 * ガチャモックの移動やスケール、回転といったアニメーションをおこなう車輪のついたガチャモックのカスタムビュー
 */

public class GachaMookView extends FrameLayout implements PtrUIHandler {

    /**
     * アニメーションの進行度に応じたX方向のスケール変化の始点
     */
    private float fromX = 0.0f;

    /**
     * アニメーションの進行度に応じたX方向のスケール変化の終点
     */
    private float toX = 1.0f;

    /**
     * アニメーションの進行度に応じたY方向のスケール変化の始点
     */
    private float fromY = 0.0f;

    /**
     * アニメーションの進行度に応じたY方向のスケール変化の終点
     */
    private float toY = 1.0f;

    /**
     * 車輪の表示アニメーション終了時にリフレッシュ開始を通知するリスナ
     */
    private Animator.AnimatorListener showListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (listener != null) {
                // Fires when the ring's fade-in finishes, just before the set moves on to the
                // endless rotation.
                listener.onRefreshBeginAnimation();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * 非表示アニメーションの開始時に車輪の回転を停止させるためのリスナ
     */
    private Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Pausing here keeps the ring from spinning while it fades out; the show set itself is
            // only stopped when resetView or detach ends it.
            rotateAnimator.pause();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * ガチャモックを縮小させるためのリスナ
     */
    private ValueAnimator.AnimatorUpdateListener scaleListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float currentValue = (Float) animation.getAnimatedValue();
            // The animated value runs from 1 to 0 and goes through the same mapping as the pull
            // ratio: values of 0.8 and above keep full size, 0.6 gives 0.5, and 0.4 or less gives
            // 0.
            updateGachaMookScale(calcRateMoveToScale(currentValue));
        }
    };

    /**
     * ガチャモックを縮小した後、ガチャモックの画像を非表示にするためのリスナ
     */
    private Animator.AnimatorListener scaleEndListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Runs when the shrink animation ends; resetView makes the image visible again for the
            // next pull.
            gachaMookImage.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    /**
     * 縮小アニメーションの値が0.2未満になったらリフレッシュを完了させるリスナ
     */
    private ValueAnimator.AnimatorUpdateListener closeListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            final float value = (Float) valueAnimator.getAnimatedValue();
            // The value falls from 1 to 0, so this triggers in the last part of the shrink, after
            // the image scale has already reached 0 at 0.4; checking the layout's refreshing state
            // keeps refreshComplete from being called again on later frames.
            if (value < 0.2f && ptrFrameLayout.isRefreshing()) {
                ptrFrameLayout.refreshComplete();
            }
        }
    };

    // 前回のレイアウト調整時のスケール
    private float lastScaleY;

    // スケール時の対象ビットマップのピボット位置
    private float imagePivotX;
    /**
     * Both pivots are half of the image's measured size, set in onMeasure; updateGachaMookScale
     * multiplies them by the view's own scale.
     */
    private float imagePivotY;

    // プルリフレッシュのコントロール外部
    private PtrFrameLayout ptrFrameLayout;

    // ガチャモック枠
    private ConstraintLayout gachaMookFrame;

    // ガチャモックの展開画像
    private ImageView gachaMookImage;

    // 光る車輪
    private ImageView pullToRefreshRing;

    // 車輪の表示アニメーション
    private ObjectAnimator showAnimator;
    // プルリフレッシュ中に対する回転のアニメーション
    private ObjectAnimator rotateAnimator;
    // 車輪の非表示アニメーション
    private ObjectAnimator hideAnimator;
    // ガチャモックを縮小するアニメーション
    private ValueAnimator scaleAnimator;

    // 各アニメーションの組み合わせ
    private AnimatorSet showAnimatorSet;
    private AnimatorSet hideAnimatorSet;

    /**
     * Set by onUIRefreshBegin and cleared by resetView; it is separate from the layout's own
     * refreshing state, which the other methods query.
     */
    private boolean isRefreshing = false;

    /**
     * Given in setup and cleared on detach; each call site checks it for null.
     */
    private OnRefreshAnimationListener listener;

    /**
     * Every constructor ends up here, so init builds the children and animators before any measure
     * or callback.
     */
    public GachaMookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    public GachaMookView(Context context) {
        this(context, null);
    }

    public GachaMookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // レイアウト構築・更新
        int fullWidth = MeasureSpec.getSize(widthMeasureSpec);

        // The frame is measured first because this view's height is derived from it.
        measureChildWithMargins(gachaMookFrame, widthMeasureSpec, 0, heightMeasureSpec, 0);
        int frameWidth = gachaMookFrame.getMeasuredWidth();
        int frameHeight = gachaMookFrame.getMeasuredHeight();

        if (frameWidth <= 0 && frameHeight <= 0 && gachaMookFrame.getVisibility() == View.GONE) {
            // ガチャモック枠が非表示でサイズがない場合は通常の計測を行う
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // From here frameWidth holds a measure spec, not a size. The view is made 5/4 of the
            // frame's height: a 200 px frame gives a 250 px view, and the frame is remeasured at
            // that height.
            frameWidth = MeasureSpec.makeMeasureSpec(frameWidth, MeasureSpec.EXACTLY);
            // サイズ調整
            int viewHeight = MeasureSpec.makeMeasureSpec(frameHeight * 5 / 4, MeasureSpec.EXACTLY);

            // ガチャモック枠を再計測
            gachaMookFrame.measure(frameWidth, viewHeight);

            // 縦は枠の高さの5/4
            setMeasuredDimension(fullWidth, frameHeight * 5 / 4);
        }

        // While either pivot is still 0 this runs again on every measure, so the pivots settle
        // once the image has a real size.
        if(imagePivotX == 0 || imagePivotY == 0 ) {
            int gachaMookImageWidth = gachaMookImage.getMeasuredWidth();
            int gachaMookImageHeight = gachaMookImage.getMeasuredHeight();

            // スケールの中心をガチャモック画像の中央にする
            imagePivotX = 0.5f * gachaMookImageWidth;
            imagePivotY = 0.5f * gachaMookImageHeight;

            gachaMookImage.setPivotX(imagePivotX);
            gachaMookImage.setPivotY(imagePivotY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the listener keeps later animation-end or completion callbacks from reaching it
        // after detach.
        listener = null;
        // The wheel's rotation repeats without end, so a refresh still showing is ended here.
        showAnimatorSet.end();
        hideAnimatorSet.end();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
        // A new pull starts from a collapsed image, a transparent ring and a re-enabled layout.
        resetView(ptrFrameLayout);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // プルリフレッシュのために動かした距離
        int currentY = ptrIndicator.getCurrentPosY();
        // 上から下に下げたのでプラス
        float movedRate = ((float) currentY / (float) getMeasuredHeight());

        // ガチャモックのスケール変更
        // リフレッシュ中はスケールの変更を行わない
        if (!this.ptrFrameLayout.isRefreshing()) {
            // During a refresh the scale animator owns the scale instead. Example: a 250 px view
            // pulled 150 px gives a ratio of 0.6, which maps to scale 0.5. Scaling comes before
            // centering so lastScaleY is current for the center math.
            updateGachaMookScale(calcRateMoveToScale(movedRate));
        }

        // ガチャモック関連Viewの親中央に対する計算後の座標
        updateGachaMookCenter(currentY);
    }

    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {
        resetView(ptrFrameLayout);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // ここから車輪の表示アニメーション
        showAnimatorSet.start();
        // リフレッシュ中はプルダウンができないようにする
        ptrFrameLayout.setEnabled(false);
        // The layout stays disabled until resetView runs from onUIReset or onUIRefreshPrepare.
        isRefreshing = true;
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
        // リフレッシュ完了を通知する
        if (listener != null) {
            // Reached after refreshComplete, or directly from onRefreshCompleteStartAnimation when
            // no refresh is running.
            listener.onRefreshCompleteAnimation();
        }
    }

    /**
     * どの PtrFrameLayout をコントロールするかを指定する
     *
     * @param ptrFrameLayout コントロール対象の PtrFrameLayout
     * @param listener       アニメーションの通知先
     */
    public void setup(PtrFrameLayout ptrFrameLayout, OnRefreshAnimationListener listener) {
        // setup must run before any callback or onRefreshCompleteStartAnimation, since those read
        // this field.
        this.ptrFrameLayout = ptrFrameLayout;
        // The tension indicator supplies the pull position that onUIPositionChange reads.
        ptrFrameLayout.setPtrIndicator(new PtrTensionIndicator());
        // ガチャモックを親Viewに設定
        ptrFrameLayout.setHeaderView(this);
        // プルリフレッシュイベントのハンドリング
        ptrFrameLayout.addPtrUIHandler(this);
        this.listener = listener;
    }

    // リフレッシュ中なら非表示アニメーションを開始し、そうでなければ完了を通知する
    public void onRefreshCompleteStartAnimation() {
        // The hide set begins only after its 500 ms delay, and in this branch the completion
        // notice reaches the listener only once closeListener calls refreshComplete.
        if (ptrFrameLayout.isRefreshing()) {
            hideAnimatorSet.start();
        } else {
            onUIRefreshComplete(ptrFrameLayout);
        }
    }


    /**
     * プルリフレッシュ中かどうかを返す
     *
     * @return リフレッシュ中ならtrue、そうでなければfalse
     */
    public boolean isRefreshing() {
        return isRefreshing;
    }

    private void init(Context context) {
        // Order matters: the animators target the inflated ring, and resetView ends the sets built
        // just before it.
        buildViews(context);
        buildAnimation();
        resetView();
    }

    private void buildViews(Context context) {
        View.inflate(context, R.layout.pull_to_refresh_parts, this);
        gachaMookFrame = findViewById(R.id.gachaMookFrame);
        gachaMookImage = findViewById(R.id.gachaMookImage);
        pullToRefreshRing = findViewById(R.id.pullToRefreshRing);
        // The MATRIX scale type is what lets setImageMatrix in updateGachaMookScale take effect.
        gachaMookImage.setScaleType(ImageView.ScaleType.MATRIX);
    }

    private void buildAnimation() {
        // 車輪の表示アニメーション
        showAnimator = ObjectAnimator.ofFloat(pullToRefreshRing, "alpha", 0.0f, 1.0f);
        showAnimator.setDuration(300L);
        showAnimator.addListener(showListener);

        // プルリフレッシュ中の車輪の回転アニメーション
        rotateAnimator = ObjectAnimator.ofFloat(pullToRefreshRing, "rotation", 0.0f, 360.0f);
        rotateAnimator.setDuration(800L);
        // The rotation never ends by itself; hideListener pauses it, and end() in resetView or on
        // detach stops it.
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // 車輪を非表示にするアニメーション
        hideAnimator = ObjectAnimator.ofFloat(pullToRefreshRing, "alpha", 1.0f, 0.0f);
        hideAnimator.setDuration(300L);
        hideAnimator.addListener(hideListener);

        // This value runs from 1 to 0: scaleListener turns it into an image scale, closeListener
        // watches it, and scaleEndListener hides the image when it ends.
        scaleAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        scaleAnimator.setDuration(800L);
        scaleAnimator.addUpdateListener(scaleListener);
        scaleAnimator.addListener(scaleEndListener);
        scaleAnimator.addUpdateListener(closeListener);

        // 各アニメーションをまとめあげる
        showAnimatorSet = new AnimatorSet();
        // The rotation starts only after the fade-in has finished.
        showAnimatorSet.playSequentially(showAnimator, rotateAnimator);
        hideAnimatorSet = new AnimatorSet();
        // Fade-out and shrink run together, both beginning 500 ms after start().
        hideAnimatorSet.playTogether(hideAnimator, scaleAnimator);
        hideAnimatorSet.setStartDelay(500L);
    }

    /**
     * アニメーション情報や各Viewの現在のアニメーション状態を初期化する
     */
    private void resetView() {
        resetView(null);
    }

    private void resetView(PtrFrameLayout ptrFrameLayout) {
        // 実行中のアニメーションを終了させる
        showAnimatorSet.end();
        // The sets are ended before the view state is restored, so end callbacks such as
        // scaleEndListener hiding the image cannot override the reset.
        hideAnimatorSet.end();
        // ガチャモックのスケールを戻す
        updateGachaMookScale(0.0f);
        // 親Viewに対するガチャモック枠の並行移動をクリア
        gachaMookFrame.setTranslationY(0.0f);
        // ガチャモックの展開画像を表示する
        gachaMookImage.setVisibility(View.VISIBLE);
        // 車輪の透明度を0に設定。showAnimatorで1に変更する
        pullToRefreshRing.setAlpha(0.0f);
        // リフレッシュ無効化があるときは戻す
        if(ptrFrameLayout != null) {
            // Only the callback path passes a layout; the reset done from the constructor has
            // none.
            ptrFrameLayout.setEnabled(true);
        }

        // リフレッシュ状態を解除する
        isRefreshing = false;
    }

    /**
     * 移動した分に応じてスケールの Rate を算出する
     *
     * @param movedRate 移動量の割合
     * @return 0.0f ~ 1.0f
     */
    private float calcRateMoveToScale(float movedRate) {
        // Examples: a ratio of 0.3 gives -0.25, clamped to 0; 0.6 gives 0.5; 0.9 gives 1.25,
        // clamped to 1.
        float rate = 0.4f;
        // 1. 移動しはじめの40%部分では変化しない
        // 2. 40%から80%までの移動で 0 から 1 に変化する
        return Math.min(1.0f, Math.max(0.0f, (movedRate - rate) / rate));
    }

    /**
     * ガチャモックのスケールを変更する
     *
     * @param rate スケールの度合い (0.0f ~ 1.0f)
     */
    private void updateGachaMookScale(float rate) {
        // スケール用マトリクスの生成
        Matrix matrix = new Matrix();
        // The pivot is multiplied by the view's scale so the matrix scales around the image center
        // as drawn.
        float scaleX = gachaMookImage.getScaleX();
        float scaleY = gachaMookImage.getScaleY();

        float x = 1.0f;
        // Interpolation is skipped only when both ends are 1; with the defaults of 0 to 1, a rate
        // of 0.5 gives scale 0.5 on each axis.
        if (fromX != 1.0f || toX != 1.0f) {
            x = fromX + ((toX - fromX) * rate);
        }
        float y = 1.0f;
        if (fromY != 1.0f || toY != 1.0f) {
            y = fromY + ((toY - fromY) * rate);
        }
        matrix.setScale(x, y, imagePivotX * scaleX, imagePivotY * scaleY);
        gachaMookImage.setImageMatrix(matrix);

        // Stored for calcScaledCenterTranslationY, which applies it to both the image and the
        // ring.
        lastScaleY = y;
    }

    /**
     * ガチャモックの画像と車輪の中心が親Viewの中心に移動するようにY軸を動かす
     *
     * @param movePosY 親Viewが移動した距離
     */
    private void updateGachaMookCenter(int movePosY) {
        // Both views are centered against the frame's measured height rather than this view's.
        int height = gachaMookFrame.getMeasuredHeight();

        gachaMookImage.setTranslationY(calcScaledCenterTranslationY(height, movePosY, gachaMookImage));
        pullToRefreshRing.setTranslationY(calcScaledCenterTranslationY(height, movePosY, pullToRefreshRing));
    }

    /**
     * 親Viewの中央に子Viewを配置するために必要なY軸方向の移動量を算出する。
     *
     * @param parentHeight 親Viewの高さ
     * @param movePosY     親Viewが移動した距離
     * @param centerView   親Viewの中心に移動させたい子View
     * @return 子Viewの移動距離
     */
    private float calcScaledCenterTranslationY(int parentHeight, int movePosY, View centerView) {
        // The result puts the scaled content's center at parentHeight - movePosY/2. Example:
        // parent 200, moved 100, child 80 tall at top 60, lastScaleY 0.5: scaled height 40, first
        // term 200-50-20=130, second 60+20=80, so the shift is 50 and the content spans 130 to
        // 170, centered at 150.
        float scaledHeight = centerView.getMeasuredHeight() * lastScaleY;

        // どのタイミングでも 親Viewの中心線に対して常にセンターを合わせるようにする
        // 親View移動済みの中心線の位置 - (親View移動済みの半分の高さ + 元々Viewが配置されていた中心線だけ移動した位置)
        return (parentHeight - (movePosY / 2.0f) - (scaledHeight / 2.0f)) -
                (centerView.getTop() + (((centerView.getMeasuredHeight() - scaledHeight) / 2.0f)));
    }

    /**
     * Implemented by the caller of setup; the begin call comes after the ring fades in, and the
     * complete call comes from onUIRefreshComplete.
     */
    public interface OnRefreshAnimationListener {
        /**
         * アニメーションの開始を通知する
         */
        void onRefreshBeginAnimation();

        /**
         * アニメーションの完了を通知する
         */
        void onRefreshCompleteAnimation();
    }
}
