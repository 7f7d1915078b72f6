/*
 * Shows a tutorial page where the user picks a normal or a lite mode with two radio buttons, while
 * a chained intro animation plays. onViewCreated binds the views, scales their fonts, preselects
 * the normal button, starts the animation chain and only then installs the change listener. Each
 * animation step starts its own animation and posts the next step after ANIM_INTERVAL_TIMER: the
 * backgrounds slide up, the normal balloon fades in, then the lite balloon, then the blue arrow
 * and the pink arrow widen. The chosen mode is kept in mCondition, which callers read through
 * getCondition.
 */
package jp.velvolio.portal.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.velvolio.portal.R;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.utils.FAUtils;
import jp.velvolio.portal.utils.FontSizeUtils;

public class TutorialFragment extends Fragment {

    /**
     * Delay in milliseconds before each step of the animation chain, and also the fade length of
     * both balloons.
     */
    public static final int ANIM_INTERVAL_TIMER = 700;
    /**
     * Length in milliseconds of the background slide and the arrow widening; at 500 it is shorter
     * than the 700 ms interval, so each of these animations ends before the next step starts.
     */
    private static final int ANIM_SCALE_CURVE_TIMER = 500;

    private ImageView mTutorialLiteBgImage;
    private ImageView mTutorialNormalBgImage;
    private ImageView mTutorialLiteBalloonImage;
    private ImageView mTutorialNormalBalloonImage;
    private ImageView mTutorialCurvedArrowBlueImage;
    private ImageView mTutorialCurvedArrowPinkImage;
    private RadioGroup mRadioGroup;
    private RadioButton mRadioNormal;
    private RadioButton mRadioLite;
    private TextView mTutorialBgTitle;
    private TextView mTutorialConnSelectText;

    /**
     * Mode set from the radio listener, one of the UqConstants SETTING_CONDITION values; until the
     * user changes the choice it keeps the int default of 0.
     */
    private int mCondition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reports a page view with a fixed label string through FAUtils.
        FAUtils.instance(getContext()).pvFAEvent("\u30c1\u30e5\u30fc\u30c8\u30ea\u30a2\u30eb\uff08\u30e2\u30fc\u30c9\u9078\u629e\uff09");
        findViews(view);
        setFontSize();
        // The listener is not installed yet, so this preselection does not reach setCondition and
        // mCondition stays 0.
        mRadioNormal.setChecked(true);
        startAnimation();
        // Installing the listener last means only choices the user makes after the view appears
        // update mCondition.
        setRadioButtonChecked();
    }

    private void findViews(View view) {
        mTutorialLiteBgImage = view.findViewById(R.id.tutorialLiteBgImage);
        mTutorialNormalBgImage = view.findViewById(R.id.tutorialNormalBgImage);
        mTutorialLiteBalloonImage = view.findViewById(R.id.tutorialLiteBalloonImage);
        mTutorialNormalBalloonImage = view.findViewById(R.id.tutorialNormalBalloonImage);
        mTutorialCurvedArrowBlueImage = view.findViewById(R.id.tutorialCurvedArrowBlueImage);
        mTutorialCurvedArrowPinkImage = view.findViewById(R.id.tutorialCurvedArrowPinkImage);
        mRadioGroup = view.findViewById(R.id.tutorialRadioGroup);
        mRadioNormal = view.findViewById(R.id.tutorialRadioConnNormal);
        mRadioLite = view.findViewById(R.id.tutorialRadioConnLite);
        mTutorialBgTitle = view.findViewById(R.id.tutorialBgTitle);
        mTutorialConnSelectText = view.findViewById(R.id.tutorialConnSelectText);
    }

    private void setFontSize() {
        FontSizeUtils.setFontSize(getContext(), mTutorialBgTitle);
        FontSizeUtils.setFontSize(getContext(), mTutorialConnSelectText);
        FontSizeUtils.setRadioButtonFontSize(getContext(), mRadioNormal);
        FontSizeUtils.setRadioButtonFontSize(getContext(), mRadioLite);
    }

    /**
     * ラジオボタン選択アクション設定
     */
    private void setRadioButtonChecked() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Resolves the id to its view so it can be compared by identity with the two bound
                // buttons; an id that matches neither leaves mCondition unchanged.
                View checkedButton = group.findViewById(checkedId);
                if (checkedButton == mRadioNormal) {
                    //GAイベント（通常モードタップ）
                    FAUtils.instance(getContext()).selectContentFAEvent("UQLifeTop", "Tutorial",
                            "\u901a\u5e38\u30e2\u30fc\u30c9");
                    setCondition(UqConstants.SETTING_CONDITION_NORMAL);
                } else if (checkedButton == mRadioLite) {
                    //GAイベント（ライトモードタップ）
                    FAUtils.instance(getContext()).selectContentFAEvent("UQLifeTop", "Tutorial",
                            "\u30e9\u30a4\u30c8\u30e2\u30fc\u30c9");
                    setCondition(UqConstants.SETTING_CONDITION_LITE);
                }
            }
        });
    }

    /**
     * インターバル700ms後アニメーション表示予約
     */
    private void startAnimation() {
        // The no-argument Handler binds to the calling thread's Looper, which here is the main
        // thread from onViewCreated, so every step runs on the UI thread. Timeline: backgrounds at
        // 700 ms, normal balloon at 1400, lite balloon at 2100, blue arrow at 2800, pink arrow at
        // 3500, with the last animation ending at 4000.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        setTranslateBgAnimation();
                    }
                },
                ANIM_INTERVAL_TIMER
        );
    }

    /**
     * バルーン背景のアニメーション設定（translateAnimation）
     */
    private void setTranslateBgAnimation() {
        // Leaves X unchanged and moves Y from 0 to -0.1 times the parent's height. For example, a
        // parent 1000 px tall moves both backgrounds up by 100 px.
        Animation anim = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, -0.1f);
        // Without fillAfter the views would jump back to their start position when the 500 ms run
        // ends.
        anim.setFillAfter(true);
        anim.setDuration(ANIM_SCALE_CURVE_TIMER);
        // The same Animation instance drives both backgrounds, so they move in step.
        mTutorialLiteBgImage.startAnimation(anim);
        mTutorialNormalBgImage.startAnimation(anim);

        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        setNormalBalloonAnimation();
                    }
                },
                ANIM_INTERVAL_TIMER
        );
    }

    /**
     * 通常吹き出し画像のアニメーション設定（alphaAnimation）
     */
    private void setNormalBalloonAnimation() {
        // The view is made visible first so it is drawn. Its alpha starts at 0, and the 700 ms
        // fade ends just as the next step is posted.
        mTutorialNormalBalloonImage.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(ANIM_INTERVAL_TIMER);
        mTutorialNormalBalloonImage.startAnimation(alphaAnimation);

        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        setLiteBalloonAnimation();
                    }
                },
                ANIM_INTERVAL_TIMER
        );
    }

    /**
     * ライト吹き出し画像のアニメーション設定（alphaAnimation）
     */
    private void setLiteBalloonAnimation() {
        mTutorialLiteBalloonImage.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(ANIM_INTERVAL_TIMER);
        mTutorialLiteBalloonImage.startAnimation(alphaAnimation);

        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        setCurvedBlueArrowAnimation();
                    }
                },
                ANIM_INTERVAL_TIMER
        );
    }

    /**
     * カーブ青矢印画像のアニメーション設定（scaleAnimation）
     */
    private void setCurvedBlueArrowAnimation() {
        mTutorialCurvedArrowBlueImage.setVisibility(View.VISIBLE);
        // Scales only the width, from 10% to full size, with the height held at 1. The pivot is at
        // 10% of the view's width and at its bottom edge, so an arrow 200 px wide starts 20 px
        // wide and grows outward around x = 20.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1, 1f, 1,
                ScaleAnimation.RELATIVE_TO_SELF, 0.1f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(ANIM_SCALE_CURVE_TIMER);
        mTutorialCurvedArrowBlueImage.startAnimation(scaleAnimation);

        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        setCurvedPinkArrowAnimation();
                    }
                },
                ANIM_INTERVAL_TIMER
        );
    }

    /**
     * カーブピンク矢印画像のアニメーション設定（scaleAnimation）
     */
    private void setCurvedPinkArrowAnimation() {
        mTutorialCurvedArrowPinkImage.setVisibility(View.VISIBLE);
        // The pivot X of 1.0 puts the anchor at the right edge, so this arrow grows leftward,
        // mirroring the blue one. As the last step in the chain, it posts nothing further.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1, 1f, 1,
                ScaleAnimation.RELATIVE_TO_SELF, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(ANIM_SCALE_CURVE_TIMER);
        mTutorialCurvedArrowPinkImage.startAnimation(scaleAnimation);
    }

    public int getCondition() {
        return mCondition;
    }

    private void setCondition(int condition) {
        mCondition = condition;
    }
}
