/*
 * Single callback for a retry dialog's execute action, typed as an EventListener.
 */
package jp.velvolio.portal;

import java.util.EventListener;

public interface AppRetryDialogListener extends EventListener {
    void onAppRetryDialogExecute();
}
