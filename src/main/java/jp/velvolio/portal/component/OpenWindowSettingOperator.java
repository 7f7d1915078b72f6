package jp.velvolio.portal.component;

/**
 * ウィンドウを開く設定を切り替えるためのコールバック
 */
public interface OpenWindowSettingOperator {

    /**
     * ウィンドウを開く設定を切り替える
     *
     * @param setting 設定値
     */
    void setOpenWindowSetting(int setting);
}
