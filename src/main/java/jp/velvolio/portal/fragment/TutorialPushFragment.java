/*
 * Shows the final tutorial page with a start button. A tap logs an event, saves mCondition to
 * preferences under a fixed key, then calls the host's TutorialListener.onSettingCondition. The
 * host context must implement TutorialListener, because setup casts it directly. setCondition
 * should be called before the tap; otherwise the saved value is the int default of 0.
 */
package jp.velvolio.portal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.velvolio.portal.R;
import jp.velvolio.portal.utils.FAUtils;
import jp.velvolio.portal.utils.FontSizeUtils;
import jp.velvolio.portal.utils.SharedPrefUtils;

public class TutorialPushFragment extends Fragment {

    private Button mTutorialPushStartButton;
    private TextView mTutorialPushText;
    private TextView mTutorialPushNextText;
    private int mCondition;
    /**
     * Assigned from onAttach and again from onViewCreated. A tap dereferences it without a null
     * check.
     */
    private TutorialListener tutorialListener = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setup(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tutorial_push, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs setup again with the view's context, which overwrites the listener resolved in
        // onAttach.
        setup(view.getContext());
        findViews(view);
        setFontSize();
        mTutorialPushStartButton.setOnClickListener(mPushStartClickListener);
    }

    private void findViews(View view) {
        mTutorialPushStartButton = view.findViewById(R.id.tutorialPushStartButton);
        mTutorialPushText = view.findViewById(R.id.tutorialPushText);
        mTutorialPushNextText = view.findViewById(R.id.tutorialPushNextText);
    }

    private void setFontSize() {
        FontSizeUtils.setButtonFontSize(getContext(), mTutorialPushStartButton);
        FontSizeUtils.setFontSize(getContext(), mTutorialPushText);
        FontSizeUtils.setFontSize(getContext(), mTutorialPushNextText);
    }

    public interface TutorialListener {
        void onSettingCondition();
    }

    View.OnClickListener mPushStartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //GAイベント（はじめるタップ）
            FAUtils.instance(getContext()).selectContentFAEvent("UQLifeTop", "Tutorial", "\u306f\u3058\u3081\u308b");
            // Saves the chosen mode before notifying the host.
            SharedPrefUtils.instance(getContext()).write("key_setting_condition_check", mCondition);
            tutorialListener.onSettingCondition();
        }
    };

    public void setCondition(int condition) {
        mCondition = condition;
    }

    private void setup(Context context) {
        if (context != null) {
            // A non-null context that does not implement TutorialListener makes this cast throw
            // ClassCastException. A null context leaves the current listener unchanged.
            tutorialListener = (TutorialListener) context;
        }
    }
}
