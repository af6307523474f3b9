/*
 * Subscribes an Observable on the IO scheduler and delivers to the observer on the Android main
 * thread. subscribeBindLife first applies the given transformer, so it wraps the source before the
 * thread switches are added.
 */
package com.app.base.mvp;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Model 基类: 在 IO 线程执行, 在主线程回调
 */
public class BaseModule {

	protected void subscribe(Observable observable, Observer observer) {
		observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
	}

	/**
	 * transformer 绑定界面生命周期, 界面销毁后不再回调
	 */
	protected void subscribeBindLife(Observable observable, Observer observer, ObservableTransformer transformer) {
		observable.compose(transformer).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
	}
}
