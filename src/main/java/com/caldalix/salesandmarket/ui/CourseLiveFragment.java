/*
 * After base setup, initData sets mClassType to 1.
 */
package com.caldalix.salesandmarket.ui;

public class CourseLiveFragment extends StreamingBaseFragment {

    @Override
    protected void initData() {
        super.initData();
        mClassType = 1;
    }

}
