// Stand-in for google/flexbox-layout 1.x (com.google.android.flexbox): JustifyContent.
// Written from this app's call sites; not the library's source.
package com.google.android.flexbox;

public final class JustifyContent {

    /** Each row starts at the left edge. */
    public static final int FLEX_START = 0;

    private JustifyContent() {
    }
}
