/*
 * RxJava Observer that logs each event under the tag httptag and passes every emitted item to
 * onResult, which subclasses override. Errors are only logged and never reach onResult.
 */
package com.app.base.utils.rxnet;

import android.util.Log;

import androidx.annotation.NonNull;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class BsvObserver<T> implements Observer<T> {
    private static final String TAG = "httptag";
    /**
     * A per-instance flag that is always true as written, so all four events are logged.
     */
    private boolean DEBUG = true;

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        if (DEBUG) {
            Log.d(TAG, "onSubscribe: " + Thread.currentThread().getName());
        }
    }

    @Override
    public void onNext(@NonNull T t) {
        if (DEBUG) {
            Log.d(TAG, "onNext: " + t);
        }
        onResult(t);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        if (DEBUG) {
            Log.d(TAG, "onError: " + e.getClass().getSimpleName() + "," + e.getMessage());
        }
    }

    @Override
    public void onComplete() {
        if (DEBUG) {
            Log.d(TAG, "onComplete: " + Thread.currentThread().getName());
        }
    }

    public void onResult(T t) {

    }
}
