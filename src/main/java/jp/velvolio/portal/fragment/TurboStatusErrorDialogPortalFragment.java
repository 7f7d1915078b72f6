/*
 * Shows the same full-screen dialog layout as the turbo status error dialog, but takes its message
 * and start-button label from the arguments. The start button reports a store action to
 * TurboStatusErrorDialogPortalListener, and cancel reports a cancel; both then dismiss the dialog,
 * which cannot be cancelled any other way.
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
import jp.velvolio.portal.TurboStatusErrorDialogPortalListener;
import jp.velvolio.portal.utils.FontSizeUtils;

public class TurboStatusErrorDialogPortalFragment extends VelvoLioDialogFragment<TurboStatusErrorDialogPortalListener> {

    public static final String TAG = "TurboStatusErrorDialogPortalFragment";

    private TextView messageText;
    private Button cancelButton;
    private Button startButton;

    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static final String TURBO_STATUS_ERROR_MESSAGE = "turbo_status_error_message";
    private static final String TURBO_STATUS_ERROR_BUTTON = "turbo_status_error_button";

    /**
     * The message and label are stored in arguments, so a dialog recreated by the system keeps the
     * same text.
     */
    public static TurboStatusErrorDialogPortalFragment newInstance(String message, String button) {
        Bundle bundle = new Bundle();
        bundle.putString(TURBO_STATUS_ERROR_MESSAGE, message);
        bundle.putString(TURBO_STATUS_ERROR_BUTTON, button);
        TurboStatusErrorDialogPortalFragment fragment = new TurboStatusErrorDialogPortalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected Class<TurboStatusErrorDialogPortalListener> getListenerClass() {
        // Gives the generic base class the listener type behind the inherited listener field.
        return TurboStatusErrorDialogPortalListener.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires creation through newInstance; without arguments getArguments() returns null and
        // this line throws.
        Bundle args = getArguments();
        String message = args.getString(TURBO_STATUS_ERROR_MESSAGE);
        String button = args.getString(TURBO_STATUS_ERROR_BUTTON);

        // Reuses the layout of TurboStatusErrorDialogFragment; the view ids carry that layout's
        // names.
        final View view = inflater.inflate(R.layout.fragment_turbo_status_error_dialog, container, false);

        messageText = view.findViewById(R.id.settingAppCheckMessageText);
        startButton = view.findViewById(R.id.settingAppCheckStartButton);
        cancelButton = view.findViewById(R.id.settingAppCheckCancelButton);
        messageText.setText(message);

        // Only the start button's label is replaced; the cancel button keeps the text from the
        // layout.
        startButton.setText(button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before dismiss, while the dialog is still attached.
                listener.onTurboStatusErrorDialogPortalStore();
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTurboStatusErrorDialogPortalCancel();
                dismiss();
            }
        });

        // Must follow the findViewById calls, because it sizes those three views.
        setFontSize();

        return view;
    }

    private void setFontSize() {
        FontSizeUtils.setFontSize(getContext(), messageText);
        FontSizeUtils.setButtonFontSize(getContext(), startButton);
        FontSizeUtils.setButtonFontSize(getContext(), cancelButton);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Taps outside the dialog and the back button do not close it, so only the buttons dismiss
        // it. The transparent background and match-parent size let the layout fill the screen.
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
