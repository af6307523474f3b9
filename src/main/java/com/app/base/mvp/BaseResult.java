/*
 * Plain result holder; errorCode stays 0 unless set, and the three-argument constructor leaves it
 * untouched.
 */
package com.app.base.mvp;

/**
 * Presenter 交给 View 的结果
 */
public class BaseResult<T> {
	public boolean success;
	public String msg;
	public T data;
	public int errorCode;

	public BaseResult() {
	}

	public BaseResult(boolean success, String msg, T data) {
		this.success = success;
		this.msg = msg;
		this.data = data;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
