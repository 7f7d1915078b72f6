package jp.velvolio.portal.component;

/**
 * Callback that sets the header view, given an int passed as headerViewHeight.
 */
public interface RecyclerViewChangeObserver {
    void setHeaderView(int headerViewHeight);
}
