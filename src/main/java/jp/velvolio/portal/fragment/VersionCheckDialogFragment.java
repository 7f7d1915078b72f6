/*
 * Shows a full-screen, untitled update prompt with OK and Cancel buttons. Each button dismisses
 * the dialog and then reports the choice to the VersionCheckDialogListener that the base class
 * resolved on attach. Touching outside and the back key are both disabled, so the buttons are the
 * only way to close it.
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
import jp.velvolio.portal.VersionCheckDialogListener;
import jp.velvolio.portal.utils.FontSizeUtils;

public class VersionCheckDialogFragment extends VelvoLioDialogFragment<VersionCheckDialogListener> {

    public static final String TAG = "VersionCheckDialogFragment";

    private Button okButton;
    private Button cancelButton;
    private TextView versionCheckMessageText;

    /**
     * ダイアログ生成。
     *
     * @return アップデートダイアログ
     */
    public static VersionCheckDialogFragment newInstance() {
        return new VersionCheckDialogFragment();
    }

    @Override
    protected Class<VersionCheckDialogListener> getListenerClass() {
        return VersionCheckDialogListener.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound and their listeners installed here, not in onCreateDialog, because
        // the fragment supplies this inflated layout as the dialog's content.
        View v = inflater.inflate(R.layout.fragment_version_check_dialog, container, false);
        versionCheckMessageText = v.findViewById(R.id.versionCheckMessageText);
        okButton = v.findViewById(R.id.versionCheckOkButton);
        cancelButton = v.findViewById(R.id.versionCheckCancelButton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback, so the dialog is already going away when the host
                // reacts. The listener must have been resolved on attach; if it is null, the next
                // line throws NullPointerException.
                dismiss();
                listener.onVersionCheckDialogOk();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onVersionCheckDialogCancel();
            }
        });
        setFontSize();
        return v;
    }

    private void setFontSize() {
        FontSizeUtils.setFontSize(getContext(), versionCheckMessageText);
        FontSizeUtils.setButtonFontSize(getContext(), okButton);
        FontSizeUtils.setButtonFontSize(getContext(), cancelButton);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog on the host activity.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // setCancelable(false) on the fragment blocks the back key, and the line above blocks
        // outside touches, so only OK or Cancel can close the dialog.
        setCancelable(false);

        // getWindow can return null, so the window is styled only when it exists.
        if (dialog.getWindow() != null) {
            // The transparent background lets the inflated layout draw its own backdrop, and
            // MATCH_PARENT stretches the window to fill the screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }
}
