/*
 * Holds the view weakly, so getView returns null after detachView or once the view is collected;
 * callers must check for null.
 */
package com.app.base.mvp;

import java.lang.ref.WeakReference;

/**
 * Presenter 基类, 只在 View 挂着时把结果交给它
 */
public class BaseMvpPresenter<V extends Iview> {
	private WeakReference<V> viewRef;

	public void attachView(V view) {
		viewRef = new WeakReference<>(view);
	}

	public void detachView() {
		viewRef = null;
	}

	public V getView() {
		return viewRef == null ? null : viewRef.get();
	}
}
