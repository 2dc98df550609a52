// Stand-in for ConvenientBanner's CBViewHolderCreator (library not served): makes one page holder per banner page.
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
