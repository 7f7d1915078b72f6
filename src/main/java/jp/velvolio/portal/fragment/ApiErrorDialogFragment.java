/*
 * Shows a full-screen dialog that cannot be cancelled, with an error message and OK and Retry
 * buttons. Each button first closes the dialog and then reports the choice to the listener held by
 * the VelvoLioDialogFragment base, and returns ApiErrorDialogListener as its listener type.
 * onCreateDialog builds a bare window with no title and a transparent background, and onCreateView
 * fills it from the layout and applies font sizes.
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

import jp.velvolio.portal.ApiErrorDialogListener;
import jp.velvolio.portal.R;
import jp.velvolio.portal.utils.FontSizeUtils;

public class ApiErrorDialogFragment extends VelvoLioDialogFragment<ApiErrorDialogListener> {

	public static final String TAG = "ApiErrorDialogFragment";

    private TextView apiErrorMessageText;
    private Button okButton;
    private Button retryButton;

    public static ApiErrorDialogFragment newInstance() {
		return new ApiErrorDialogFragment();
	}

	@Override
	protected Class getListenerClass() {
		return ApiErrorDialogListener.class;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_api_error_dialog, container, false);
        this.apiErrorMessageText = view.findViewById(R.id.apiErrorMessageText);
        this.okButton = view.findViewById(R.id.apiErrorOkButton);
        this.retryButton = view.findViewById(R.id.apiErrorRetryButton);

        // Choosing OK tells the listener to give up on the failed call.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The dialog closes before the callback runs, and with no listener attached the
            	// click only closes it.
            	ApiErrorDialogFragment.this.dismiss();
            	if( listener != null ) {
            		listener.onApiErrorDialogOk();
            	}
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Retry follows the same order as OK: close first, then call onApiErrorDialogRetry
            	// if a listener is set.
            	ApiErrorDialogFragment.this.dismiss();
            	if( listener != null ) {
            		listener.onApiErrorDialogRetry();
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
        FontSizeUtils.setFontSize(getContext(),this.apiErrorMessageText);
        // The views must already be found, since this reads the fields set just above from the
        // layout ids.
        FontSizeUtils.setButtonFontSize(getContext(),this.okButton);
        FontSizeUtils.setButtonFontSize(getContext(),this.retryButton);
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
	    Dialog dialog = new Dialog(getActivity());
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither an outside touch nor the back key (setCancelable on the fragment) closes the
        // dialog, so the buttons are the only way out.
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        if( dialog.getWindow() != null ) {
        	// The transparent background lets the layout draw its own frame, and MATCH_PARENT
        	// stretches the window to fill the screen.
        	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
	    return dialog;
	}
}
