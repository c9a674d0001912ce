/*
 * Streaming list fragment that sets the inherited mClassType to 0 after base initData.
 */
package com.caldalix.salesandmarket.ui;

public class CourseDemandFragment extends StreamingBaseFragment {

    @Override
    protected void initData() {
        super.initData();
        mClassType = 0;
    }
}
