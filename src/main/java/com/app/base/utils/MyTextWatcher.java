/*
 * TextWatcher with empty callbacks, so subclasses override only the ones they need.
 */
package com.app.base.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 只需覆写用到的回调的 TextWatcher
 */
public abstract class MyTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
