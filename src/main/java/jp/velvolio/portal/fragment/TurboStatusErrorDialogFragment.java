/*
 * Shows a full-screen dialog that the user cannot cancel, with a fixed message and two buttons.
 * Each button calls the TurboStatusErrorDialogListener it inherits from VelvoLioDialogFragment,
 * then dismisses the dialog.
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
import android.widget.Button;
import android.widget.TextView;

import jp.velvolio.portal.R;
import jp.velvolio.portal.TurboStatusErrorDialogListener;
import jp.velvolio.portal.utils.FontSizeUtils;

public class TurboStatusErrorDialogFragment extends VelvoLioDialogFragment<TurboStatusErrorDialogListener> {

    public static final String TAG = "TurboStatusErrorDialogFragment";

    private TextView settingAppCheckMessage;
    private Button cancelButton;
    private Button startButton;

    public static TurboStatusErrorDialogFragment newInstance() {
        return new TurboStatusErrorDialogFragment();
    }

    /**
     * Gives the generic base class the listener type; the buttons use the listener field inherited
     * from it.
     */
    @Override
    protected Class<TurboStatusErrorDialogListener> getListenerClass() {
        return TurboStatusErrorDialogListener.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Uses the text already in the layout; this class only wires the buttons and adjusts the
        // font sizes.
        final View view = inflater.inflate(R.layout.fragment_turbo_status_error_dialog, container, false);

        settingAppCheckMessage = view.findViewById(R.id.settingAppCheckMessageText);
        startButton = view.findViewById(R.id.settingAppCheckStartButton);
        cancelButton = view.findViewById(R.id.settingAppCheckCancelButton);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before dismiss, while the dialog is still attached.
                listener.onTurboStatusErrorDialogStart();
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports to its own listener method, so the host can tell the two choices
                // apart.
                listener.onTurboStatusErrorDialogCancel();
                dismiss();
            }
        });

        // Must follow the findViewById calls, because it sizes those three views.
        setFontSize();

        return view;
    }

    private void setFontSize() {
        FontSizeUtils.setFontSize(getContext(), settingAppCheckMessage);
        FontSizeUtils.setButtonFontSize(getContext(), startButton);
        FontSizeUtils.setButtonFontSize(getContext(), cancelButton);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Taps outside the dialog and the back button do not close it, so it only goes away
        // through its buttons. The transparent background and match-parent size let the inflated
        // layout fill the whole screen.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable( Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }
}
