/*
 * Checks that the terms screen loads the tutorial terms page, ignores the back key, and on the
 * decide button stores CHECK_TERMS_OK, starts TutorialActivity and finishes.
 */
package jp.velvolio.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.velvolio.portal.R;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.utils.SharedPrefUtils;

@RunWith(RobolectricTestRunner.class)
public class TermsOfServiceActivityTest {

    @Test
    public void backStaysAndAcceptStoresTermsAndStartsTutorial() {
        TermsOfServiceActivity activity = Robolectric.buildActivity(TermsOfServiceActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.termsWebview);
        assertEquals(activity.getString(R.string.url_tutorial_term), shadowOf(webView).getLastLoadedUrl());

        // Down and up are both sent so back goes through as a full key press; the activity must
        // still not be finishing afterwards.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.termsDecideButton).performClick();
        // The -1 default makes an unset key fail rather than match.
        assertEquals(UqConstants.CHECK_TERMS_OK, SharedPrefUtils.instance(activity).read(UqConstants.CHECK_TERMS, -1));
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
