/*
 * Callback fired when the forced-version dialog's action runs.
 */
package jp.velvolio.portal;

import java.util.EventListener;

/**
 * VersionForceDialogのイベント
 */

public interface VersionForceDialogListener extends EventListener {

    void onVersionForceDialogExecute();
}
