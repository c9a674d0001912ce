package com.caldalix.salesandmarket.ui.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载Fragment：视图创建后且对用户可见时才调用getDataFromServer。
 * ViewPager通过setUserVisibleHint告知可见性；直接添加的Fragment默认可见，在onActivityCreated中加载。
 */
public abstract class BaseFragment extends Fragment {

    protected View mView;
    protected Context mContext;

    private boolean mIsViewInitiated;
    private boolean mIsDataInitiated;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutId(), container, false);
        initView();
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsViewInitiated = true;
        prepareGetData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        prepareGetData();
    }

    /**
     * A recreated view starts empty, so the next time it becomes visible the data is loaded again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsViewInitiated = false;
        mIsDataInitiated = false;
    }

    protected boolean prepareGetData() {
        return prepareGetData(false);
    }

    /**
     * Loads when the view exists and the user can see it: the first time only, or every time when
     * forceUpdate is true. Returns whether a load was started.
     */
    protected boolean prepareGetData(boolean forceUpdate) {
        if (getUserVisibleHint() && mIsViewInitiated && (!mIsDataInitiated || forceUpdate)) {
            mIsDataInitiated = true;
            getDataFromServer();
            return true;
        }
        return false;
    }

    @LayoutRes
    public abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void getDataFromServer();
}
