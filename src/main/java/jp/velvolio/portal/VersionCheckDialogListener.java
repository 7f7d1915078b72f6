/*
 * Callbacks for the OK and cancel choices of a version check dialog.
 */
package jp.velvolio.portal;

import java.util.EventListener;

/**
 * VersionCheckDialogのイベント
 */
public interface VersionCheckDialogListener extends EventListener {
    void onVersionCheckDialogOk();

    void onVersionCheckDialogCancel();
}
