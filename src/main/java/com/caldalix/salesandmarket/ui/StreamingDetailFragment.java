/*
 * Detail tab page that only inflates fragment_streaming_detail; its view setup and server fetch
 * hooks are empty.
 */
package com.caldalix.salesandmarket.ui;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;

/**
 * 点播和直播Detail
 */
public class StreamingDetailFragment extends BaseFragment {
    @Override
    protected void initView() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_streaming_detail;
    }

    @Override
    protected void getDataFromServer() {

    }
}
