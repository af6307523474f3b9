/*
 * Base for title-less dialogs with a transparent window background. The platform runs onCreate
 * before the dialog is first shown, and its fixed order means views exist by initView and window
 * sizing through windowDeploy fits in initWindow. getViewAndClick registers the dialog itself as
 * the click listener and funnels clicks into onViewClick, which does nothing unless overridden.
 */
package com.app.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.app.base.utils.SystemUtils;

/**
 * 对话框基类: 首次显示时依次 setContentView(initLayoutId()), initWindow, initView, initData
 * getViewAndClick 取到的控件点击后交给 onViewClick
 */
public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    public BaseDialog(@NonNull Context context) {
        super(context);
        // Window features must be requested before content is set, so this call can't move after
        // setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initLayoutId());
        // Transparent so that only the layout's own background is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initWindow();
        initView();
        initData();
    }

    protected abstract int initLayoutId();

    protected abstract void initWindow();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * 宽高取 WindowManager.LayoutParams 的值(如 -2 为 WRAP_CONTENT)
     */
    protected void windowDeploy(float width, float height, int gravity) {
        // Width and height are cast to int, so they can be pixel values or MATCH_PARENT (-1) and
        // WRAP_CONTENT (-2).
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) width;
        params.height = (int) height;
        params.gravity = gravity;
        getWindow().setAttributes(params);
    }

    protected <T extends View> T getView(int id) {
        return findViewById(id);
    }

    protected <T extends View> T getViewAndClick(int id) {
        T view = findViewById(id);
        // The id must exist in the dialog's layout; if the view is missing, this call throws.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    public void onViewClick(View view) {
    }

    public int dip2px(Context context, float dp) {
        return SystemUtils.dip2px(context, dp);
    }
}
