/*
 * Extends BaseFragment with layout inflation and ButterKnife binding, and calls loadData once per
 * created view, only when the view exists and the page is visible. viewReady, visibleToUser and
 * loaded are shared by onCreateView, setUserVisibleHint and onDestroyView, and lazyLoad is the
 * only place that calls loadData.
 */
package app.raldelin.io.base.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.raldelin.io.listener.DialogKeyBack;
import app.raldelin.io.ui.main.fragment.BaseFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * ViewPager 页面用的懒加载 Fragment: 页面第一次对用户可见(setUserVisibleHint(true))且视图已建好时才调用 loadData
 * 不在 ViewPager 中的页面不会自动加载, 由子类自己决定何时 loadData
 */
public abstract class BaseFrag extends BaseFragment {
    private Unbinder unbinder;
    private boolean viewReady;
    private boolean visibleToUser;
    private boolean loaded;

    protected abstract int getContentViewId();

    public abstract void initView(View view);

    public abstract void loadData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getContentViewId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        initView(view);
        // Set only after initView, so loadData never sees uninitialised views.
        viewReady = true;
        lazyLoad();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint may arrive before onCreateView; then lazyLoad does nothing and the load happens
        // once the view is ready.
        visibleToUser = isVisibleToUser;
        lazyLoad();
    }

    private void lazyLoad() {
        if (viewReady && visibleToUser && !loaded) {
            loaded = true;
            loadData();
        }
    }

    /**
     * 不可取消的加载框, 返回键交给 keyBack
     */
    public void setBaseShowProgressDialogNotCancel(String msg, DialogKeyBack keyBack) {
        // Uses getContext(), so call it only while the fragment is attached.
        setBaseShowProgressDialogNotCancel(getContext(), msg, keyBack);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        viewReady = false;
        // Resetting loaded means a rebuilt view loads again if the page is still marked visible,
        // e.g. when a ViewPager destroys and recreates a page.
        loaded = false;
    }
}
