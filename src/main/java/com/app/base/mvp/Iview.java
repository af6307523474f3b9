package com.app.base.mvp;

/**
 * MVP 中 View 的标记接口
 */
public interface Iview {
}
