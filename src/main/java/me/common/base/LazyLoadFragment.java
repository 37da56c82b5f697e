package me.common.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment懒加载基类
 */
public abstract class LazyLoadFragment extends CommonFragment {
    protected final String tag = "LazyLoadFragment";
    /**
     * 界面的根view
     */
    private View rootView;
    /**
     * 视图是否已经初初始化
     */
    protected boolean isViewCreated = false;
    /**
     * 数据是否已经加载过
     */
    protected boolean isDataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        // Must be set before lazyLoadIfNeeded, whose check would otherwise skip the load.
        isViewCreated = true;
        lazyLoadIfNeeded();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        lazyLoadIfNeeded();
    }

    /**
     * 视图已经创建时：
     * 1、Fragment对用户可见时加载数据并设置isDataLoaded为true
     * 2、不可见且已加载过数据时回调onFragmentInvisible
     */
    private void lazyLoadIfNeeded() {
        // loadLazyData runs on every pass where getUserVisibleHint() is true, not just the first.
        // isDataLoaded only enables the onFragmentInvisible call when it is false.
        if (isViewCreated) {
            if (getUserVisibleHint()) {
                loadLazyData();
                isDataLoaded = true;
            } else if (isDataLoaded) {
                onFragmentInvisible();
            }
        }
    }

    /**
     * 获取Fragment的布局ID
     * @return 布局资源ID
     */
    protected abstract int getLayoutResId();

    /**
     * 懒加载方法，视图已创建且对用户可见时调用
     */
    protected abstract void loadLazyData();

    /**
     * 当Fragment已经加载过数据且变为不可见时调用
     */
    protected void onFragmentInvisible() {
        // 默认空实现，子类可根据需要重写
    }

    /**
     * 重置标志
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset after super.onDestroyView() so a newly created view loads its data again.
        isViewCreated = false;
        isDataLoaded = false;
    }

}
