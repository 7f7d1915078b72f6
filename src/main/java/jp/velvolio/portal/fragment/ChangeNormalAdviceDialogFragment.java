/*
 * Shows a full-screen advice dialog that cannot be cancelled, with a title, a message and two
 * buttons, and reports the user's choice to a ChangeNormalAdviceListener. onCreateDialog builds a
 * bare window with no title bar and a transparent background. onCreateView inflates the layout
 * into that window, wires each button to call its listener method and then dismiss, and applies
 * the app's font sizes. The listener field comes from the base class, whose type argument is the
 * class that getListenerClass returns.
 */
package jp.velvolio.portal.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.velvolio.portal.R;
import jp.velvolio.portal.utils.FontSizeUtils;

public class ChangeNormalAdviceDialogFragment extends VelvoLioDialogFragment<ChangeNormalAdviceDialogFragment.ChangeNormalAdviceListener> {
    public static final String TAG = ChangeNormalAdviceDialogFragment.class.getSimpleName();
    private TextView changeNormalTitle;
    private TextView changeNormalMessage;
    private Button okButton;
    private Button cancelButton;

    public ChangeNormalAdviceDialogFragment() {
        // accessible empty constructor
    }

    public static ChangeNormalAdviceDialogFragment newInstance() {
        return new ChangeNormalAdviceDialogFragment();
    }

    /**
     * Tells the base class which callback interface this dialog needs; it is the same type given
     * as the base class's type argument.
     */
    @Override
    protected Class<ChangeNormalAdviceListener> getListenerClass() {
        return ChangeNormalAdviceListener.class;
    }

    /**
     * One of these runs per dialog: OK calls onChangeNormal and cancel calls onCancelChangeNormal,
     * since back presses and outside touches are blocked in onCreateDialog.
     */
    public interface ChangeNormalAdviceListener {
        void onChangeNormal();
        void onCancelChangeNormal();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_normal_advice_dialog, container, false);
        changeNormalTitle = view.findViewById(R.id.normalAdviceTitleText);
        changeNormalMessage = view.findViewById(R.id.normalAdviceMessageText);
        okButton = view.findViewById(R.id.normalAdviceOkButton);
        cancelButton = view.findViewById(R.id.normalAdviceCancelButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss is requested, so its handler runs while
                // the dialog is still showing.
                listener.onChangeNormal();
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelChangeNormal();
                dismiss();
            }
        });
        // Runs only after the four views are looked up above, because setFontSize reads those
        // fields.
        setFontSize();
        return view;
    }

    private void setFontSize() {
        FontSizeUtils.setFontSize(getContext(), changeNormalTitle);
        FontSizeUtils.setFontSize(getContext(), changeNormalMessage);
        FontSizeUtils.setButtonFontSize(getContext(), okButton);
        FontSizeUtils.setButtonFontSize(getContext(), cancelButton);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Blocking outside touches here and back presses through the fragment's setCancelable
        // leaves the two buttons as the only way to close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        if (dialog.getWindow() != null) {
            // A transparent background sized to MATCH_PARENT lets the inflated layout draw its own
            // panel over the whole screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

}
