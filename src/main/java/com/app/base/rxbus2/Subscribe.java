/*
 * Read at runtime by RxBus.register. A method with more than one parameter is skipped, and
 * threadMode defaults to calling on the sending thread.
 */
package com.app.base.rxbus2;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记接收 RxBus 事件的方法: code 为事件码, 方法没有参数或只有一个参数(事件内容)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
	int code();

	ThreadMode threadMode() default ThreadMode.CURRENT_THREAD;
}
