/*
 * Callback interface with two methods, one for the dialog's start event and one for its cancel
 * event.
 */
package jp.velvolio.portal;

public interface TurboStatusErrorDialogListener {
	void onTurboStatusErrorDialogStart();
	void onTurboStatusErrorDialogCancel();
}
