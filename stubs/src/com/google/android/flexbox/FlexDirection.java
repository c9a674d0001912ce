// Stand-in for google/flexbox-layout 1.x (com.google.android.flexbox): FlexDirection.
// Written from this app's call sites; not the library's source.
package com.google.android.flexbox;

public final class FlexDirection {

    /** Items run left to right and wrap into new rows below. */
    public static final int ROW = 0;

    private FlexDirection() {
    }
}
