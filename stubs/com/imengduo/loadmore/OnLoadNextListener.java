// Stand-in for the load-more list's OnLoadNextListener (private module, not served): asked for the next page.
package com.imengduo.loadmore;

public interface OnLoadNextListener {
    void onLoadNext();
}
