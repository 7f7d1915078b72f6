/*
 * Callbacks for an API error dialog: a retry action and an OK action.
 */
package jp.velvolio.portal;

public interface ApiErrorDialogListener {
    void onApiErrorDialogRetry();

    void onApiErrorDialogOk();
}
