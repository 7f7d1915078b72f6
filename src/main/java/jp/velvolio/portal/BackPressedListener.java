/*
 * Single back-press callback that a component implements and answers with a boolean.
 */
package jp.velvolio.portal;

/**
 * プレス押下イベント
 */
public interface BackPressedListener {
    boolean onBackPressed();
}
