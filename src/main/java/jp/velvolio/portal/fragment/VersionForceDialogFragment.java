/*
 * Shows a full-screen, untitled update prompt with a single execute button, which reports to the
 * VersionForceDialogListener that the base class resolved on attach. Touching outside and the back
 * key are disabled, and the button does not dismiss the dialog, so it stays on screen until the
 * host acts on the callback.
 */
package jp.velvolio.portal.fragment;

import android.app.Dialog;
import android.content.Context;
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
import jp.velvolio.portal.VersionForceDialogListener;
import jp.velvolio.portal.utils.FontSizeUtils;

public class VersionForceDialogFragment extends VelvoLioDialogFragment<VersionForceDialogListener> {

    public static final String TAG = "VersionForceDialogFragment";

    private Button executeButton;
    private TextView versionForceMessageText;

    /**
     * ダイアログ生成。
     *
     * @return アップデートダイアログ
     */
    public static VersionForceDialogFragment newInstance() {
        return new VersionForceDialogFragment();
    }

    @Override
    protected Class<VersionForceDialogListener> getListenerClass() {
        return VersionForceDialogListener.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_version_force_dialog, container, false);
        versionForceMessageText = v.findViewById(R.id.versionForceMessageText);
        executeButton = v.findViewById(R.id.versionForceExecuteButton);

        executeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the optional-update dialog, there is no dismiss call here, so the dialog
                // stays shown after the tap. The listener must have been resolved on attach, or
                // this call throws NullPointerException.
                listener.onVersionForceDialogExecute();
            }
        });
        setFontSize();
        return v;
    }

    private void setFontSize() {
        // Fetches the context once and passes it to both font size calls.
        Context context = getContext();
        FontSizeUtils.setFontSize(context, versionForceMessageText);
        FontSizeUtils.setButtonFontSize(context, executeButton);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // Both outside touches and the back key are blocked, so nothing but the host can remove
        // the dialog.
        setCancelable(false);

        if (dialog.getWindow() != null) {
            // The transparent background shows the layout's own backdrop, and the window is
            // stretched to fill the screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }
}
