/*
 * Supplies the top-screen ViewPager with one article-list fragment per tab and sends
 * header-height, layout, scroll, refresh and selection changes out to those fragments. The tab
 * count and titles come from the application's tab-title list, and getItem maps fixed position
 * constants to fragment classes. Each fan-out method reaches a page through instantiateItem. That
 * call returns the fragment already attached for that position or builds one through getItem, and
 * the override here pushes the stored header and tab heights into it. A height set before any page
 * exists is held in the height fields and isHeightChanged, then applied on a later startUpdate.
 * Each per-page failure is caught and printed, so the loop goes on to the next page.
 */
package jp.velvolio.portal.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import jp.velvolio.portal.UqApplication;
import jp.velvolio.portal.UqConstants;
import jp.velvolio.portal.fragment.BaseArticlesFragment;
import jp.velvolio.portal.fragment.TopFullEntertainmentFragment;
import jp.velvolio.portal.fragment.TopFullMainFragment;
import jp.velvolio.portal.fragment.TopFullSmallNetaFragment;
import jp.velvolio.portal.fragment.TopFullSportsFragment;
import jp.velvolio.portal.fragment.TopFullTopicFragment;

public class TopFullTabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Application object cast from the context; only used here to read the tab titles.
     */
    private UqApplication uqApplication;
    /**
     * Tab titles; the list size is the page count, so its order must match the position constants
     * used in getItem.
     */
    private List<String> tabTitle;
    /**
     * Last header height from setHeaderHeight; stays 0 until that is first called, and
     * instantiateItem passes it to every page.
     */
    private int headerHeight;
    private int tabHeight;
    /**
     * Set by setHeaderHeight and cleared once updateHeaderHeight has applied the new heights to
     * the current page.
     */
    private boolean isHeightChanged;
    /**
     * Turns true on the first instantiateItem call and is never reset; updateHeaderHeight does
     * nothing before then.
     */
    private boolean isAlreadyInstantiateItem;

    public TopFullTabPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        // The application class must be UqApplication, or this cast throws ClassCastException.
        uqApplication = (UqApplication) context.getApplicationContext();
        tabTitle = uqApplication.getTabTitle();
    }

    @Override
    public Fragment getItem(int position) {
        // The constants must cover every index below getCount(); any other index falls to the
        // default and returns null.
        switch (position) {
            case UqConstants.TAB_MAIN_POSITION:
                return new TopFullMainFragment();

            case UqConstants.TAB_CURRENT_TOPICS_POSITION:
                return new TopFullTopicFragment();

            case UqConstants.TAB_ENTERTAINMENT_POSITION:
                return new TopFullEntertainmentFragment();

            case UqConstants.TAB_SPORTS_POSITION:
                return new TopFullSportsFragment();

            case UqConstants.TAB_SMALL_NETA_POSITION:
                return new TopFullSmallNetaFragment();
            default:
        }
        return null;
    }

    @Override
    public int getCount() {
        return tabTitle.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitle.get(position);
    }

    /**
     * Stores both heights, marks them pending and tries to apply them at once; if no page has been
     * instantiated yet, they are applied on the next startUpdate.
     */
    public void setHeaderHeight(ViewPager viewPager, int headerViewHeight, int tabHeight) {
        this.headerHeight = headerViewHeight;
        this.tabHeight = tabHeight;
        isHeightChanged = true;
        updateHeaderHeight(viewPager);
    }

    private void updateHeaderHeight(ViewPager viewPager) {
        // Both flags are needed: nothing runs before the first page exists, and the pending flag
        // is cleared first so a later startUpdate does not apply the same heights again.
        if (isAlreadyInstantiateItem && isHeightChanged) {
            isHeightChanged = false;
            int currentPage = viewPager.getCurrentItem();
            // Only the index equal to the current page is handled; with 5 tabs and page 2 shown,
            // indexes 0, 1, 3 and 4 are skipped and left to propagateHeaderHeight.
            for (int i = 0; i < getCount(); i++) {
                if (i != currentPage) {
                    continue;
                }
                try {
                    Object object = instantiateItem(viewPager, i);
                    if (object instanceof BaseArticlesFragment) {
                        BaseArticlesFragment fragment = (BaseArticlesFragment) object;
                        //現在表示中のタブかどうかを通知(recycler_viewの高さを変更する)
                        fragment.changeTabSelected(i == currentPage);
                        //上部ヘッダやタブの高さを反映させる
                        fragment.setHeaderHeight(headerHeight, tabHeight);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Counterpart of updateHeaderHeight: gives the stored heights to every page except the current
     * one, which updateHeaderHeight handles.
     */
    public void propagateHeaderHeight(ViewPager viewPager) {
        int currentPage = viewPager.getCurrentItem();
        for (int i = 0; i < getCount(); i++) {
            if (i == currentPage) {
                continue;
            }
            try {
                Object object = instantiateItem(viewPager, i);
                if (object instanceof BaseArticlesFragment) {
                    BaseArticlesFragment fragment = (BaseArticlesFragment) object;
                    fragment.setHeaderHeight(headerHeight, tabHeight);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the list data of every page; reaching a page through instantiateItem can create its
     * fragment if it is not attached yet.
     */
    public void clearAllFragmentListData(ViewPager viewPager) {
        for (int i = 0; i < getCount(); i++) {
            try {
                Object object = instantiateItem(viewPager, i);
                if (object instanceof BaseArticlesFragment) {
                    BaseArticlesFragment fragment = (BaseArticlesFragment) object;
                    fragment.clearListData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For every page, reloads the data first and then notifies the list, so the notification sees
     * the refreshed data.
     */
    public void refreshRecyclerView(ViewPager viewPager) {
        for (int i = 0; i < getCount(); i++) {
            try {
                Object object = instantiateItem(viewPager, i);
                if (object instanceof BaseArticlesFragment) {
                    BaseArticlesFragment fragment = (BaseArticlesFragment) object;
                    fragment.refreshData();
                    fragment.notifyChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The current page switches layout right away and may keep its scroll position; the other
     * pages only record the request and are not told to preserve their position.
     */
    public void changeRecyclerViewLayout(ViewPager viewPager, boolean isGrid,
                                         boolean preserveRecyclerViewPosition) {
        int currentPage = viewPager.getCurrentItem();
        for (int i = 0; i < getCount(); i++) {
            try {
                Object object = instantiateItem(viewPager, i);
                if (object instanceof BaseArticlesFragment) {
                    BaseArticlesFragment fragment = (BaseArticlesFragment) object;
                    //現在表示中のタブかどうかを通知(recycler_viewの高さを変更する)
                    fragment.changeTabSelected(i == currentPage);
                    if (i == currentPage) {
                        fragment.changeRecyclerViewLayout(isGrid, preserveRecyclerViewPosition);
                    } else {
                        //表示中のタブ以外は、最後に設定されたlayoutの状態を記録しておき、いずれ表示される時にlayoutの状態を切り替える
                        fragment.recordKeepLayoutPosition();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies the layout to every page except the current one, always without preserving the
     * scroll position.
     */
    public void propagateRecyclerViewLayout(ViewPager viewPager, boolean isGrid) {
        int currentPage = viewPager.getCurrentItem();
        for (int i = 0; i < getCount(); i++) {
            if (i == currentPage) {
                continue;
            }
            try {
                Object object = instantiateItem(viewPager, i);
                if (object instanceof BaseArticlesFragment) {
                    BaseArticlesFragment fragment = (BaseArticlesFragment) object;
                    fragment.changeRecyclerViewLayout(isGrid, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any caller sets the instantiated flag, including the fan-out methods here, not only the
     * pager. The stored heights are pushed each time, and they are 0 until setHeaderHeight has
     * run.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        isAlreadyInstantiateItem = true;

        Object object = super.instantiateItem(container, position);
        if (object instanceof BaseArticlesFragment) {
            ((BaseArticlesFragment) object).setHeaderHeight(headerHeight, tabHeight);
        }

        return object;
    }

    /**
     * ViewPager calls this before it adds or updates pages, so a height stored before any page
     * existed is applied here.
     */
    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
        if (container instanceof ViewPager) {
            updateHeaderHeight((ViewPager) container);
        }
    }

    /**
     * Forwards a header drag to the current page only. It calls super.instantiateItem, so the
     * instantiated flag is left unchanged and heights are not pushed again.
     */
    public void onDragHeaderView(ViewPager viewPager, int dy, int y) {
        int currentPage = viewPager.getCurrentItem();
        Object object = super.instantiateItem(viewPager, currentPage);
        if (object instanceof BaseArticlesFragment) {
            BaseArticlesFragment fragment = (BaseArticlesFragment) object;
            fragment.onDragHeaderView(dy, y);
        }
    }

    /**
     * Returns the current page's answer, or false when that page is not a BaseArticlesFragment;
     * unlike the loops, an exception is not caught here.
     */
    public boolean onFlingHeaderView(ViewPager viewPager, int dx, int dy) {
        int currentPage = viewPager.getCurrentItem();
        Object object = super.instantiateItem(viewPager, currentPage);
        if (object instanceof BaseArticlesFragment) {
            BaseArticlesFragment fragment = (BaseArticlesFragment) object;
            return fragment.onFlingHeaderView(dx, dy);
        }
        return false;
    }

    /**
     * Scrolls every page except currentFragment to y; when currentFragment is null, every page is
     * scrolled, the shown one included.
     */
    public void propagateScroll(ViewPager viewPager, int y, Fragment currentFragment) {
        for (int i = 0; i < getCount(); i++) {
            try {
                Object object = instantiateItem(viewPager, i);
                if (currentFragment == null || !currentFragment.equals(object)) {
                    if (object instanceof BaseArticlesFragment) {
                        BaseArticlesFragment fragment = (BaseArticlesFragment) object;
                        fragment.scrollVerticallyTo(y);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops scrolling on the page at currentTab, which the caller passes rather than the pager's
     * current item.
     */
    public void stopScroll(ViewPager viewPager, int currentTab) {
        try {
            Object object = super.instantiateItem(viewPager, currentTab);
            if (object instanceof BaseArticlesFragment) {
                BaseArticlesFragment fragment = (BaseArticlesFragment) object;
                fragment.stopScroll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a refresh on every page that is a BaseArticlesFragment.
     */
    public void startRefresh(ViewPager viewPager) {
        for (int i = 0; i < getCount(); i++) {
            try {
                Object object = instantiateItem(viewPager, i);
                if (object instanceof BaseArticlesFragment) {
                    ((BaseArticlesFragment) object).startRefresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the current page as selected and every other page as not selected.
     */
    public void changeSelected(ViewPager viewPager) {
        int currentPage = viewPager.getCurrentItem();
        for (int i = 0; i < getCount(); i++) {
            try {
                Object object = instantiateItem(viewPager, i);
                if (object instanceof BaseArticlesFragment) {
                    BaseArticlesFragment fragment = (BaseArticlesFragment) object;
                    fragment.changeTabSelected(currentPage == i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
