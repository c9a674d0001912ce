/*
 * Placeholder page for the message center that inflates R.layout.fragment_bought_products and does
 * nothing in initView or getDataFromServer.
 */
package com.caldalix.salesandmarket.ui;

import com.caldalix.salesandmarket.R;
import com.caldalix.salesandmarket.ui.common.fragment.BaseFragment;

public class MessageCenterChatFragment extends BaseFragment {
    @Override
    protected void initView() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bought_products;
    }

    @Override
    protected void getDataFromServer() {

    }
}
