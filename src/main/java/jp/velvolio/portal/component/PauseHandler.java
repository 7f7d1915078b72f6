/*
 * Subclasses get messages in processMessage only while the handler is active. While it is paused,
 * messages that storeMessage accepts are copied into a buffer, and the others are dropped. resume
 * replays the buffer through sendMessage, so each copy returns through handleMessage once the
 * handler is active again.
 */
package jp.velvolio.portal.component;

import android.os.Handler;
import android.os.Message;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class PauseHandler extends Handler {

    /**
     * ハンドラキューバッファ<br/>
     * <p>
     * 以下の条件に該当するものを格納します。<br/>
     * <ul>
     * <li>Activity非表示中の場合</li>
     * <li>Fragment非表示中の場合</li>
     * </ul>
     */
    private final Map<Integer, Message> messageQueueBuffer =
            Collections.synchronizedMap(new HashMap<Integer, Message>() {
            });

    /**
     * true の場合は手前画面である。
     */
    private boolean isActive = true;

    /**
     * コンストラクタ
     */
    public PauseHandler() {
    }

    /**
     * 再開処理。保持していたメッセージを送信する
     */
    public final void resume() {
        this.isActive = true;

        // Replay follows the map's iteration order, not the order in which messages arrived.
        Iterator<Message> iterator = messageQueueBuffer.values().iterator();

        while (iterator.hasNext()) {
            Message m = iterator.next();
            iterator.remove();
            sendMessage(m);
        }
    }

    /**
     * 中断処理
     */
    public final void pause() {
        this.isActive = false;
    }

    /**
     * ハンドラメッセージ処理
     */
    @Override
    public final void handleMessage(Message msg) {
        if (this.isActive) {
            processMessage(msg);
        } else {
            if (storeMessage(msg)) {
                Message m = new Message();
                // A copy is kept because the looper recycles the original after handleMessage
                // returns; only the first message for each what value is buffered.
                m.copyFrom(msg);
                if (!messageQueueBuffer.containsKey(msg.what))
                    messageQueueBuffer.put(msg.what, m);
            }
        }
    }

    /**
     * ハンドラメッセージ処理
     */
    protected abstract void processMessage(Message msg);

    /**
     * 中断中のメッセージを保持するかを返す
     */
    protected abstract boolean storeMessage(Message msg);
}
