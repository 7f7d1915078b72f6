/*
 * Remembers the last result passed to deliverResult, so each start replays it and only a start
 * with nothing held calls forceLoad; stopping cancels any running load and a reset drops the held
 * result.
 */
package jp.velvolio.portal;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * 地震情報読み込みの基底クラス(天気情報のWeatherAsyncTaskLoaderもこれを継ぐ)
 * <p>
 * Keeps the delivered result, so a restart delivers it again instead of loading anew.
 */
public abstract class TopQuakeAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    private T mResult;

    public TopQuakeAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mResult = null;
    }

    @Override
    public void deliverResult(T data) {
        mResult = data;
        // While the loader is stopped the result is only kept; the next onStartLoading delivers
        // it.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }
}
