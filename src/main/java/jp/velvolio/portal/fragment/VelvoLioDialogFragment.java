/*
 * Base for dialogs that need a callback of type T: on attach it finds that callback among the host
 * activity, the parent fragment and the target fragment. Subclasses supply the runtime Class<T>,
 * because the erased type parameter cannot be checked with isInstance.
 */
package jp.velvolio.portal.fragment;

import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * UQモバイルライフ用Dialogベースクラス.
 */
public abstract class VelvoLioDialogFragment<T> extends DialogFragment {
    protected T listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setup(context, getListenerClass());
    }

    /**
     * The three checks run in order and a later match overwrites an earlier one, so the target
     * fragment wins over the parent, and the parent wins over the activity. If none match,
     * listener stays null. Each unchecked cast is guarded by isInstance.
     */
    protected void setup(Context context, Class<T> clazz) {
        if (clazz.isInstance(context)) {
            listener = (T) context;
        }
        Fragment parent = getParentFragment();
        if (clazz.isInstance(parent)) {
            listener = (T) parent;
        }
        Fragment target = getTargetFragment();
        if (clazz.isInstance(target)) {
            listener = (T) target;
        }
    }

    protected abstract Class<T> getListenerClass();
}
