// Stand-in for ConvenientBanner 2.0.x's holder.CBViewHolderCreator: makes a new Holder per page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
