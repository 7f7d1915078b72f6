/*
 * Tracks whether one FragmentActivity or Fragment (or both) is in the foreground and forwards that
 * to an optional PauseHandler. watchLifecycle registers for activity callbacks on the Application,
 * or for fragment callbacks on the fragment's parent manager. Resume callbacks set isActive and
 * call resume; pause and state-saving callbacks clear it and call pause. When the activity is
 * destroyed or the fragment detached, this object unregisters and clears its references.
 * showDialog shows a dialog only while active and more than 500 ms after the last one, choosing
 * the fragment manager from the tracked owners.
 */
package jp.velvolio.portal.component;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class LifecycleHelper extends FragmentManager.FragmentLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Milliseconds that must pass between two dialogs shown by showDialog.
     */
    private static final int DOUBLE_CLICK_DELAY = 500;

    private FragmentActivity currentActivity = null;
    private Fragment currentFragment = null;
    private PauseHandler currentHandler = null;
    /**
     * Starts true and is shared by the activity and fragment callbacks when both are watched.
     */
    private boolean isActive = true;
    private boolean isDestroy = false;

    private long lastShowTime = 0L;

    public void watchLifecycle(FragmentActivity activity) {
        this.currentActivity = activity;
        // Registration on the Application reports every activity, so each callback compares
        // against currentActivity.
        this.currentActivity.getApplication().registerActivityLifecycleCallbacks(this);
        this.isDestroy = false;
    }

    public void watchLifecycle(Fragment fragment) {
        this.currentFragment = fragment;
        // The false flag limits callbacks to fragments held directly by that manager, which
        // includes the watched fragment.
        this.currentFragment.getParentFragmentManager().registerFragmentLifecycleCallbacks(this, false);
        this.isDestroy = false;
    }

    public void watchLifecycleWithPauseHandler(FragmentActivity activity, PauseHandler handler) {
        watchLifecycle(activity);
        this.currentHandler = handler;
    }

    public void watchLifecycleWithPauseHandler(Fragment fragment, PauseHandler handler) {
        watchLifecycle(fragment);
        this.currentHandler = handler;
    }

    public void rewatchLifecycle() {
        // Registers again with whatever owners are still held; after destroy both are null and
        // nothing is registered.
        if (this.currentActivity != null) {
            watchLifecycle(this.currentActivity);
        }
        if (this.currentFragment != null) {
            watchLifecycle(this.currentFragment);
        }
    }

    public void unwatchLifecycle() {
        if (this.currentActivity != null) {
            this.currentActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
        if (this.currentFragment != null) {
            this.currentFragment.getParentFragmentManager().unregisterFragmentLifecycleCallbacks(this);
        }
    }

    public void unwatchLifecycleWithDestroy() {
        unwatchLifecycle();
        // destroy comes after unregistering, because unregistering still needs the references it
        // clears.
        destroy();
    }

    public void destroy() {
        this.currentActivity = null;
        this.currentFragment = null;
        this.currentHandler = null;
        this.isDestroy = true;
    }

    public boolean isDestroy() {
        return this.isDestroy;
    }

    public boolean isActive() {
        return this.isActive;
    }

    public void showDialog(DialogFragment dialog, String tag) {
        long currentShowTime = System.currentTimeMillis();
        long interval = currentShowTime - lastShowTime;
        // The first call passes the interval check because lastShowTime starts at 0; a call while
        // inactive, or within 500 ms of the last accepted one, is ignored.
        if(isActive() && interval > DOUBLE_CLICK_DELAY ) {
            // ターゲットフラグメントを持つ場合は Activity の FragmentManager で表示する
            if (dialog.getTargetFragment() != null && this.currentActivity != null) {
                dialog.show(this.currentActivity.getSupportFragmentManager(), tag);
            } else if (this.currentFragment != null) {
                // Otherwise a watched fragment shows the dialog among its children, and only then
                // is the activity's manager used.
                dialog.show(this.currentFragment.getChildFragmentManager(), tag);
            } else if (this.currentActivity != null) {
                dialog.show(this.currentActivity.getSupportFragmentManager(), tag);
            }
            // Stamped whenever the activity and interval checks pass.
            lastShowTime = currentShowTime;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity.equals(this.currentActivity)) {
            this.isActive = true;
            if (this.currentHandler != null) {
                this.currentHandler.resume();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.equals(this.currentActivity)) {
            this.isActive = false;
            if (this.currentHandler != null) {
                this.currentHandler.pause();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity.equals(this.currentActivity)) {
            // Saving state counts as inactive, so showDialog refuses dialogs until the next
            // resume; the platform rejects fragment commits after state has been saved.
            this.isActive = false;
            if (this.currentHandler != null) {
                this.currentHandler.pause();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity.equals(this.currentActivity)) {
            // Unregisters and drops the activity, fragment and handler, so this helper receives no
            // further callbacks.
            unwatchLifecycleWithDestroy();
        }
    }

    @Override
    public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentResumed(fm, f);
        if (f.equals(this.currentFragment)) {
            this.isActive = true;
            if (this.currentHandler != null) {
                this.currentHandler.resume();
            }
        }
    }

    @Override
    public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentPaused(fm, f);
        if (f.equals(this.currentFragment)) {
            // These fragment callbacks mirror the activity ones, so pause and resume reach the
            // same handler either way.
            this.isActive = false;
            if (this.currentHandler != null) {
                this.currentHandler.pause();
            }
        }
    }

    @Override
    public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
        super.onFragmentSaveInstanceState(fm, f, outState);
        if (f.equals(this.currentFragment)) {
            this.isActive = false;
            if (this.currentHandler != null) {
                this.currentHandler.pause();
            }
        }
    }

    @Override
    public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
        super.onFragmentDetached(fm, f);
        if (f.equals(this.currentFragment)) {
            // For a fragment, detachment rather than destruction ends the watching.
            unwatchLifecycleWithDestroy();
        }
    }
}
