/*
 * Shows a full-screen dialog that cannot be cancelled, with a message and a single execute button.
 * The button closes the dialog and then calls onAppRetryDialogExecute on the listener from the
 * VelvoLioDialogFragment base, whose type is given as AppRetryDialogListener. onCreateDialog makes
 * the bare window and onCreateView inflates the layout, wires the button and sets font sizes.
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

import jp.velvolio.portal.AppRetryDialogListener;
import jp.velvolio.portal.R;
import jp.velvolio.portal.utils.FontSizeUtils;

public class AppRetryDialogFragment extends VelvoLioDialogFragment<AppRetryDialogListener> {

	public static final String TAG = "AppRetryDialogFragment";

    private TextView appRetryMessage;
    private Button executeButton;

    public static AppRetryDialogFragment newInstance() {
		return new AppRetryDialogFragment();
	}


	@Override
	protected Class<AppRetryDialogListener> getListenerClass() {
		return AppRetryDialogListener.class;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_app_retry_dialog, container, false);
        this.appRetryMessage = view.findViewById(R.id.appRetryMessageText);
        this.executeButton = view.findViewById(R.id.appRetryExecuteButton);
        // This button is the only way out of the dialog, since cancelling is turned off in
        // onCreateDialog.
        executeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Dismissing first means the listener runs after the dialog has closed; with no
            	// listener the click just closes it.
            	AppRetryDialogFragment.this.dismiss();
            	if( listener != null ) {
            		listener.onAppRetryDialogExecute();
            	}
            }
        });


        // フォントサイズを設定
        setFontSize();

        return view;
	}

    /**
     * フォントサイズを設定します。
     */
    private void setFontSize(){
        // フォントサイズを設定
        FontSizeUtils.setFontSize(getContext(),appRetryMessage);
        // Both views must come from the layout above before this runs, or the font helpers get
        // null views.
        FontSizeUtils.setButtonFontSize(getContext(),executeButton);
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
	    Dialog dialog = new Dialog(getActivity());
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the dialog and pressing back (setCancelable) both leave it open.
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        if( dialog.getWindow() != null ) {
        	// The window is made transparent so only the layout's own drawing shows, and it is
        	// sized to fill the screen.
        	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
	    return dialog;
	}
}
