/*
 * Runs a two-page tutorial in a ViewPager: page 0 is a TutorialFragment and page 1 a
 * TutorialPushFragment, both kept in fields so the pager listener can reach them. Whenever paging
 * comes to rest, the condition read from the first page is copied into the second, so the push
 * page works on the latest choice. Page selections are logged as page-view events. When the push
 * page reports through its listener callback that setting is done, the activity returns RESULT_OK
 * and closes.
 */
package jp.velvolio.portal.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import jp.velvolio.portal.R;
import jp.velvolio.portal.adapter.TutorialPagerAdapter;
import jp.velvolio.portal.fragment.TutorialFragment;
import jp.velvolio.portal.fragment.TutorialPushFragment;
import jp.velvolio.portal.utils.FAUtils;

public class TutorialActivity extends AppCompatActivity implements TutorialPushFragment.TutorialListener {
    /**
     * Kept as fields because the page-change listener reads the first page's condition and hands
     * it to the second.
     */
    private TutorialFragment mTutorialFragment;
    private TutorialPushFragment mTutorialPushFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // Must run after setContentView, because it looks up the ViewPager in the inflated layout.
        setTutorialPagerAdapter();

    }

    /**
     * Viewpagerのアダプター設定
     */
    private void setTutorialPagerAdapter() {
        ViewPager viewPager = findViewById(R.id.tutorialViewPager);
        FragmentManager fragmentManager = getSupportFragmentManager();
        TutorialPagerAdapter tutorialPagerAdapter = new TutorialPagerAdapter(fragmentManager);
        mTutorialFragment = new TutorialFragment();
        mTutorialPushFragment = new TutorialPushFragment();
        // The order of add calls fixes the page index: this fragment is position 0 and the next is
        // position 1, which the switch in onPageSelected relies on.
        tutorialPagerAdapter.add(mTutorialFragment);
        tutorialPagerAdapter.add(mTutorialPushFragment);
        viewPager.setAdapter(tutorialPagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Positions 0 and 1 map to the two pages added above; any other position logs
                // nothing.
                switch (position) {
                    case 0:
                        FAUtils.instance(getApplicationContext()).pvFAEvent("チュートリアル（モード選択）");
                        break;
                    case 1:
                        FAUtils.instance(getApplicationContext()).pvFAEvent("プッシュ通知選択（Android）");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                    // Copies once the pager stops on a page after a drag or settle, whichever page
                    // ends up shown, so the push page sees the first page's latest condition.
                    case ViewPager.SCROLL_STATE_IDLE:
                        mTutorialPushFragment.setCondition(mTutorialFragment.getCondition());
                        break;
                }
            }
        });   //OnPageSelected,Changedのリスナー設定
        // The first page is shown without a page-selected call, so its view is logged here.
        FAUtils.instance(getApplicationContext()).pvFAEvent("チュートリアル（モード選択）");

    }

    /**
     * The empty body consumes the back key, so the tutorial cannot be dismissed with it.
     */
    @Override
    public void onBackPressed() {
        // 戻るを禁止
    }

    @Override
    public void onSettingCondition() {
        // Reports success to whichever activity started this one for a result.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
