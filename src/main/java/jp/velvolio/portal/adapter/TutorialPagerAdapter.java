/*
 * Backs a ViewPager with a plain list of fragments: add appends, getItem indexes the list and
 * getCount is its size.
 */
package jp.velvolio.portal.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * チュートリアルのページャー。Pages are the added fragments, in the order they were added.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments = new ArrayList<>();

    public TutorialPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * ページを末尾に追加する
     */
    public void add(Fragment fragment) {
        // add does not call notifyDataSetChanged, so pages added after the adapter is attached to
        // a pager appear only once that call is made.
        mFragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
