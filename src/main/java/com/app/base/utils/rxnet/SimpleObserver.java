/*
 * RxJava Observer that only logs each event with its thread name under the tag SimpleObserver and
 * otherwise ignores emitted items and errors. RxUtils subscribes it when a caller supplies no
 * observer.
 */
package com.app.base.utils.rxnet;

import android.util.Log;

import androidx.annotation.NonNull;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SimpleObserver<T> implements Observer<T> {
    private static final String TAG = "SimpleObserver";
    /**
     * A constant true, so every event is logged.
     */
    private static final boolean  debug = true;

    @Override
    public void onSubscribe(@NonNull Disposable d) {
        if (debug) {
            Log.d(TAG, "onSubscribe: " + Thread.currentThread().getName());
        }
    }

    @Override
    public void onNext(@NonNull T t) {
        if (debug) {
            Log.d(TAG, "onNext: " + t);
        }
    }

    @Override
    public void onError(@NonNull Throwable e) {
        if (debug) {
            Log.d(TAG, "onError: " + e.getClass().getSimpleName() + "," + e.getMessage());
        }
    }

    @Override
    public void onComplete() {
        if (debug) {
            Log.d(TAG, "onComplete: " + Thread.currentThread().getName());
        }
    }
}
