package com.app.base.rxbus2;

/**
 * 订阅方法在哪个线程被调用
 */
public enum ThreadMode {
	/** 在发送事件的线程 */
	CURRENT_THREAD,
	/** 在主线程 */
	MAIN
}
