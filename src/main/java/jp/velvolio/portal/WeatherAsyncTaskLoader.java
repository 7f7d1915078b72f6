package jp.velvolio.portal;

import android.content.Context;

/**
 * 天気情報読み込みの基底クラス
 * <p>
 * Holds and hands back its result exactly as the quake loader's base does.
 */
public abstract class WeatherAsyncTaskLoader<T> extends TopQuakeAsyncTaskLoader<T> {

    public WeatherAsyncTaskLoader(Context context) {
        super(context);
    }
}
