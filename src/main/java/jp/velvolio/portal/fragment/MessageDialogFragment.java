/*
 * Shows a message dialog in one of two styles, chosen by the IS_DEFAULT argument, and reports
 * button presses and cancels to a Callback along with a request code and an optional params
 * bundle. All content lives in the fragment's arguments, written once by Builder.create, and every
 * accessor reads it back from getArguments, so the values outlive fragment recreation. In the
 * default style, onCreateDialog builds a platform AlertDialog and onCreateView defers to the base
 * class. Otherwise, onCreateDialog makes a bare full-screen transparent window and onCreateView
 * inflates a custom layout with two buttons. onDetach clears the listener, so every callback
 * checks it for null first.
 */
package jp.velvolio.portal.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import jp.velvolio.portal.R;
import jp.velvolio.portal.utils.FontSizeUtils;

public class MessageDialogFragment extends VelvoLioDialogFragment<MessageDialogFragment.Callback> {
    public static final String TAG = MessageDialogFragment.class.getSimpleName();

    /**
     * Bundle keys shared by Builder.create, which writes them, and the readers below; LAYOUT_ID
     * holds the AlertDialog theme resource id.
     */
    private static final String REQUEST_CODE    = "request_code";
    private static final String TITLE           = "title";
    private static final String MESSAGE         = "message";
    private static final String POSITIVE_LABEL  = "positive_label";
    private static final String NEGATIVE_LABEL  = "negative_label";
    private static final String NEUTRAL_LABEL   = "neutral_label";
    private static final String IS_CANCELABLE   = "is_cancelable";
    private static final String PARAMS          = "params";
    private static final String LAYOUT_ID       = "layout_id";
    private static final String IS_DEFAULT      = "is_default";

    private Button okButton;
    private Button cancelButton;
    private TextView titleView, messageView;

    public MessageDialogFragment() {
        // Empty constructor is required for DialogFragment
    }

    @Override
    protected Class<Callback> getListenerClass() {
        return Callback.class;
    }

    /**
     * Drops the listener so nothing reaches a detached host; clicks or cancels after this are
     * ignored by the null checks.
     */
    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreateDialog branches on the same flag, so the window and its contents always come
        // from the same style.
        if (isDefaultDialog()) {
            return createDefaultDialogView(inflater, container, savedInstanceState);
        }
        return createUqDialogView(inflater, container, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (isDefaultDialog()) {
            return createDefaultDialog();
        }
        return createUqDialog();
    }

    /**
     * Runs when the dialog is cancelled instead of a button being pressed, such as by back or an
     * outside touch, which is possible only when IS_CANCELABLE was true.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener  != null) {
            listener.onCancelDialog(getRequestCode(), getParams());
        }
    }

    /**
     * Builder.create always stores this key, so an unset request code reads back as the Builder's
     * -1, not getInt's fallback of 0.
     */
    private int getRequestCode() {
        return getArguments().getInt(REQUEST_CODE);
    }

    /**
     * Null when no bundle was given to setParams, since create skips putBundle for null.
     */
    private Bundle getParams() {
        return getArguments().getBundle(PARAMS);
    }

    /**
     * A missing key selects the custom layout style.
     */
    private boolean isDefaultDialog() {
        return getArguments().getBoolean(IS_DEFAULT,  false);
    }

    private void setFontSize() {
        FontSizeUtils.setFontSize(getContext(), titleView);
        FontSizeUtils.setFontSize(getContext(), messageView);
        FontSizeUtils.setButtonFontSize(getContext(), okButton);
        FontSizeUtils.setButtonFontSize(getContext(), cancelButton);
    }

    /**
     * Leaves the view to the base class; in this style the visible content comes from the
     * AlertDialog built in createDefaultDialog.
     */
    private View createDefaultDialogView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private View createUqDialogView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_dialog, container, false);
        titleView = view.findViewById(R.id.dialogTitleText);
        messageView = view.findViewById(R.id.dialogMessageText);
        okButton = view.findViewById(R.id.dialogOkButton);
        cancelButton = view.findViewById(R.id.dialogCancelButton);
        // Keeps the labels in the case given instead of the button style's capitalisation.
        okButton.setAllCaps(false);
        cancelButton.setAllCaps(false);

        // set text
        Bundle arguments = getArguments();
        String message = arguments.getString(MESSAGE);
        String title = arguments.getString(TITLE);
        String positiveLabel = arguments.getString(POSITIVE_LABEL);
        final String negativeLabel = arguments.getString(NEGATIVE_LABEL);
        // A null or empty title hides the title view entirely instead of leaving a blank row.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        messageView.setText(message);

        // Without a label, the layout's own button text stays; the neutral label is never shown in
        // this style.
        if (!TextUtils.isEmpty(positiveLabel)) {
            okButton.setText(positiveLabel);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and reports after; getRequestCode and getParams still work
                // because they read the arguments bundle, not the views.
                dismiss();
                if (listener != null) {
                    listener.onClickDialog(getRequestCode(), DialogInterface.BUTTON_POSITIVE, getParams());
                }
            }
        });
        if (!TextUtils.isEmpty(negativeLabel)) {
            cancelButton.setText(negativeLabel);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClickDialog(getRequestCode(), DialogInterface.BUTTON_NEGATIVE, getParams());
                }
            }
        });
        // Must follow the findViewById calls above, since setFontSize reads all four view fields.
        setFontSize();
        return view;
    }

    private Dialog createDefaultDialog() {
        Bundle arguments = getArguments();
        String title = arguments.getString(TITLE);
        String message = arguments.getString(MESSAGE);
        String positive = arguments.getString(POSITIVE_LABEL);
        String negative = arguments.getString(NEGATIVE_LABEL);
        String neutral = arguments.getString(NEUTRAL_LABEL);
        // Falls back to true when absent, which matches the Builder's default.
        boolean isCancelable = arguments.getBoolean(IS_CANCELABLE, true);
        // With 0, AlertDialog.Builder uses the alert dialog theme resolved from the activity.
        int themeResId = arguments.getInt(LAYOUT_ID, 0);


        // One listener serves all three buttons; `which` is the BUTTON_POSITIVE, BUTTON_NEGATIVE
        // or BUTTON_NEUTRAL constant that AlertDialog passes, forwarded unchanged.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClickDialog(getRequestCode(), which, getParams());
                }
            }
        };

        // Set on the fragment so that DialogFragment applies the flag to the dialog and controls
        // back-press cancelling.
        setCancelable(isCancelable);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), themeResId);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }

        // A button is added only when its label is non-empty; with no labels at all, the dialog
        // can close only by cancelling, and only if it is cancelable.
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, onClickListener);
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, onClickListener);
        }
        if (!TextUtils.isEmpty(neutral)) {
            builder.setNeutralButton(neutral, onClickListener);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    private Dialog createUqDialog() {
        Bundle arguments = getArguments();
        boolean isCancelable = arguments.getBoolean(IS_CANCELABLE, true);

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // In this style, outside touches follow the same flag as back presses.
        dialog.setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);
        if (dialog.getWindow() != null) {
            // A transparent window sized to MATCH_PARENT lets the inflated layout draw its own
            // panel across the screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    /**
     * `button` is one of the DialogInterface.BUTTON_* constants. `params` is the bundle given to
     * setParams, or null.
     */
    interface Callback {
        void onClickDialog(int requestCode, int button, Bundle params);
        void onCancelDialog(int requestCode, Bundle params);
    }


    /**
     * Collects the dialog content in fields and copies it into an arguments Bundle in create. The
     * resource-id overloads look up strings through the stored context when they are called, so
     * that context must be non-null at that point.
     */
    public static class Builder {
        private String title;
        private String message;
        /**
         * This value reaches Callback when setRequestCode is never called.
         */
        private int requestCode = -1;
        private String positiveLabel;
        private String negativeLabel;
        private String neutralLabel;
        private boolean isCancelable = true;
        private int themeResId = 0;
        private Bundle params;
        private boolean isDefault = false;
        private Context context;

        private Builder() {
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(AppCompatActivity activity) {
            this.context = activity;
        }

        /**
         * fragment.getContext() is null while the fragment is not attached, and then only the
         * String setters can be used.
         */
        public Builder(Fragment fragment) {
            this.context = fragment.getContext();
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int resId) {
            this.title = context.getString(resId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int resId) {
            this.message = context.getString(resId);
            return this;
        }

        public Builder setPositiveLabel(String positiveLabel){
            this.positiveLabel = positiveLabel;
            return this;
        }

        public Builder setPositiveLabel(int resId){
            this.positiveLabel = context.getString(resId);
            return this;
        }

        public Builder setNegativeLabel(String negativeLabel){
            this.negativeLabel = negativeLabel;
            return this;
        }

        public Builder setNegativeLabel(int resId) {
            this.negativeLabel = context.getString(resId);
            return this;
        }

        public Builder setNeutralLabel(String neutralLabel) {
            this.neutralLabel = neutralLabel;
            return this;
        }

        public Builder setNeutralLabel(int resId) {
            this.neutralLabel = context.getString(resId);
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            isCancelable = cancelable;
            return this;
        }

        /**
         * True selects the AlertDialog style; false, the default, selects the custom layout.
         */
        public Builder setDefault(boolean isDefault) {
            this.isDefault = isDefault;
            return this;
        }

        /**
         * Read only in the default style, where it becomes the AlertDialog theme; 0 means the
         * theme resolved from the activity.
         */
        public Builder setThemeResId(int themeResId) {
            this.themeResId = themeResId;
            return this;
        }

        /**
         * Handed back as params in every callback; a null bundle is not stored, and readers then
         * get null.
         */
        public Builder setParams(Bundle params) {
            this.params = params;
            return this;
        }

        /**
         * Every key except PARAMS is written even when its value is null, so readers see null for
         * unset texts and the Builder defaults for the flags, request code and theme.
         */
        public MessageDialogFragment create() {
            MessageDialogFragment fragment = new MessageDialogFragment();
            Bundle args = new Bundle();
            args.putString(TITLE, title);
            args.putString(MESSAGE, message);
            args.putString(POSITIVE_LABEL, positiveLabel);
            args.putString(NEGATIVE_LABEL, negativeLabel);
            args.putString(NEUTRAL_LABEL, neutralLabel);
            args.putBoolean(IS_CANCELABLE, isCancelable);
            args.putBoolean(IS_DEFAULT, isDefault);
            if (params != null) args.putBundle(PARAMS, params);
            args.putInt(REQUEST_CODE, requestCode);
            args.putInt(LAYOUT_ID, themeResId);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
