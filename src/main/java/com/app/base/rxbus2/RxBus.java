/*
 * Process-wide event bus built on one serialized PublishSubject. register scans the subscriber's
 * class and its superclasses for @Subscribe methods. Each method gets its own filtered
 * subscription, moved to the main thread when asked, and all of them are kept in one
 * CompositeDisposable per subscriber, which unregister disposes. send pushes an Event that each
 * subscription tests with accepts, and invoke then calls the method reflectively.
 */
package com.app.base.rxbus2;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 事件总线: send(code[, 内容]) 把事件交给所有已注册对象中 @Subscribe(code = code) 的方法
 * send(code) 只交给无参方法, send(code, 内容) 只交给参数类型接受该内容的单参方法
 */
public class RxBus {
	private static final String TAG = "RxBus";
	private static volatile RxBus instance;

	/**
	 * toSerialized lets send be called from several threads at once.
	 */
	private final Subject<Event> bus = PublishSubject.<Event>create().toSerialized();
	private final Map<Object, CompositeDisposable> subscribers = new HashMap<>();

	/**
	 * Double-checked lazy singleton; the volatile field makes the built instance visible to other
	 * threads.
	 */
	public static RxBus getDefault() {
		if (instance == null) {
			synchronized (RxBus.class) {
				if (instance == null) {
					instance = new RxBus();
				}
			}
		}
		return instance;
	}

	public synchronized boolean isRegistered(Object subscriber) {
		return subscribers.containsKey(subscriber);
	}

	public synchronized void register(final Object subscriber) {
		// Registering the same object twice is ignored, so a method is never invoked twice for one
		// event.
		if (subscriber == null || subscribers.containsKey(subscriber)) {
			return;
		}
		CompositeDisposable disposables = new CompositeDisposable();
		for (Class<?> cls = subscriber.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (final Method method : cls.getDeclaredMethods()) {
				final Subscribe subscribe = method.getAnnotation(Subscribe.class);
				if (subscribe == null || method.getParameterTypes().length > 1) {
					continue;
				}
				// Allows private methods to be invoked.
				method.setAccessible(true);
				Observable<Event> events = bus.filter(event -> event.accepts(subscribe.code(), method));
				if (subscribe.threadMode() == ThreadMode.MAIN) {
					events = events.observeOn(AndroidSchedulers.mainThread());
				}
				// Exceptions thrown by the method are caught inside invoke, so they do not end
				// this subscription.
				disposables.add(events.subscribe(event -> invoke(subscriber, method, event),
						e -> Log.e(TAG, "subscriber error", e)));
			}
		}
		subscribers.put(subscriber, disposables);
	}

	public synchronized void unregister(Object subscriber) {
		CompositeDisposable disposables = subscribers.remove(subscriber);
		if (disposables != null) {
			disposables.dispose();
		}
	}

	public void send(int code) {
		bus.onNext(new Event(code, false, null));
	}

	public void send(int code, Object content) {
		bus.onNext(new Event(code, true, content));
	}

	private void invoke(Object subscriber, Method method, Event event) {
		synchronized (this) {
			// 投递到主线程期间已注销的对象不再接收
			if (!subscribers.containsKey(subscriber)) {
				return;
			}
		}
		try {
			if (event.hasContent) {
				method.invoke(subscriber, event.content);
			} else {
				method.invoke(subscriber);
			}
		} catch (Exception e) {
			Log.e(TAG, "invoke " + method.getName() + " code=" + event.code, e);
		}
	}

	private static class Event {
		final int code;
		final boolean hasContent;
		final Object content;

		Event(int code, boolean hasContent, Object content) {
			this.code = code;
			this.hasContent = hasContent;
			this.content = content;
		}

		boolean accepts(int subscribeCode, Method method) {
			if (subscribeCode != code) {
				return false;
			}
			Class<?>[] params = method.getParameterTypes();
			if (!hasContent) {
				return params.length == 0;
			}
			return params.length == 1 && !params[0].isPrimitive()
					&& (content == null || params[0].isInstance(content));
		}
	}
}
