package jp.velvolio.portal.component;

import androidx.fragment.app.FragmentManager;

public abstract class DialogPauseHandler extends PauseHandler {

    protected String mergeTag(final String tag, String subTag) {
        // For example, "main" and "error" give "main:error".
        return String.format("%s:%s", tag, subTag);
    }

    /**
     * ダイアログ表示可能かどうか判定する。
     *
     * 以下の条件により判定する。
     * ・ActivityStatusがPause状態ではないかどうか
     * ・既にタグと一致するダイアログが表示されていないかどうか
     *
     * @param manager mFragmentManager
     * @param tag ダイアログのタグ
     * @return trueの場合表示可能
     */
    protected boolean canShowDialog(boolean isDialogShown, FragmentManager manager, String tag) {
        // Refuses while the caller's flag says this dialog is shown. Also refuses when a dialog
        // with this tag already exists, to avoid duplicates.
        return !isDialogShown && (manager.findFragmentByTag(tag) == null);
    }
}
