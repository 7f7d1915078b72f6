/*
 * Callback interface with two methods, one for the dialog's store event and one for its cancel
 * event.
 */
package jp.velvolio.portal;

public interface TurboStatusErrorDialogPortalListener {
	void onTurboStatusErrorDialogPortalStore();
	void onTurboStatusErrorDialogPortalCancel();
}
