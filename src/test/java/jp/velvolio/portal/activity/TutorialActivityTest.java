/*
 * Checks that choosing lite on the tutorial's first page, swiping to the next page and pressing
 * start stores the LITE condition, finishes the activity and returns RESULT_OK.
 */
package jp.velvolio.portal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.velvolio.portal.R;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.utils.SharedPrefUtils;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void liteChosenThenSwipedAndStartedIsStored() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.tutorialViewPager);
        activity.findViewById(R.id.tutorialRadioConnLite).performClick();

        // 指でめくるのと同じく、ドラッグして離す
        pager.beginFakeDrag();
        // Dragging left by the full pager width moves to the next page as a finger swipe would;
        // idle then runs the settling scroll posted on the main looper.
        pager.fakeDragBy(-pager.getWidth());
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());

        activity.findViewById(R.id.tutorialPushStartButton).performClick();
        assertEquals(UqConstants.SETTING_CONDITION_LITE,
                SharedPrefUtils.instance(activity).read(UqConstants.KEY_SETTING_CONDITION_CHECK, -1));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
