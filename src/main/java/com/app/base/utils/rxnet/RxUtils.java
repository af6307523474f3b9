/*
 * Static helpers that subscribe an Observer to an Observable or an ObservableOnSubscribe with a
 * fixed threading setup. Subscription work runs on the io scheduler, and except in netWork2IO,
 * events are delivered on the Android main thread. The BindLife variants first apply a
 * caller-supplied ObservableTransformer. The last overload subscribes a SimpleObserver that only
 * logs.
 */
package com.app.base.utils.rxnet;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {
    public static void netWork(ObservableOnSubscribe observableOnSubscribe, Observer observer) {
        // subscribeOn puts the emitter's work on an io thread, and observeOn moves onNext, onError
        // and onComplete to the main thread, so the observer may touch views.
        Observable.create(observableOnSubscribe).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public static void netWork(Observable observable, Observer observer) {
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    //结果也在IO线程中回调
    public static void netWork2IO(Observable observable, Observer observer) {
        // Both stages run on io threads, so the observer must not touch views.
        observable.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(observer);
    }

    public static void netWorkBindLife(Observable observable, ObservableTransformer observableTransformer,
                                       MyObserve observe) {
        // compose is applied first, so the transformer wraps the source before the scheduler
        // operators are added.
        observable.compose(observableTransformer).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observe);
    }

    public static void theardWorkBindLife(ObservableOnSubscribe observableOnSubscribe, ObservableTransformer observableTransformer,
                                          MyObserve observe) {
        Observable.create(observableOnSubscribe).compose(observableTransformer).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observe);
    }

    public static void theardWorkBindLife(ObservableOnSubscribe observableOnSubscribe, ObservableTransformer observableTransformer,
                                          Observer observer) {
        Observable.create(observableOnSubscribe).compose(observableTransformer).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public static void theardWork(ObservableOnSubscribe observableOnSubscribe, Observer observer) {
        Observable.create(observableOnSubscribe).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public static void netWork(ObservableOnSubscribe observableOnSubscribe) {
        // Results are dropped after logging, so this overload only suits work whose output nobody
        // reads.
        Observable.create(observableOnSubscribe).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleObserver());
    }
}
