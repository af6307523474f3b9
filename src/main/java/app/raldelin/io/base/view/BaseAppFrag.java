/*
 * Base for platform fragments. onCreateView inflates the subclass layout, binds ButterKnife views,
 * then runs initView and loadData in that order, and onDestroyView unbinds.
 */
package app.raldelin.io.base.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 子类给出布局(getContentViewId), 在 initView 中初始化控件(已绑定 @BindView), 视图建好后即调用 loadData
 * (宿主用 getFragmentManager() 添加, 所以是 android.app.Fragment)
 */
public abstract class BaseAppFrag extends Fragment {
    private Unbinder unbinder;

    protected abstract int getContentViewId();

    public abstract void initView(View view);

    public abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentViewId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        // initView runs after binding, so bound fields are ready; loadData runs on every view
        // creation, including when the fragment returns from the back stack.
        initView(view);
        loadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // Unbinding clears the bound fields so the destroyed view is no longer referenced.
            unbinder.unbind();
            unbinder = null;
        }
    }
}
