/*
 * Numeric settings of mixed types: a double line height, a float dim factor, int duration and
 * margin, and float icon text sizes.
 */
package com.caldalix.salesandmarket.util.constant;

public class MyNumbers {
    public static final double INDICATOR_LINE_HEIGHT = 2.0d;

    public static final float DIM = .4f;
    public static final int PLAYING_ANIMATION_DURATION = 2000;
    public static final int MARGIN = 30;


    /**
     * Icon text sizes in three steps, 14, 20 and 30.
     */
    public static final float ICON_TEXT_SIZE_NORMAL = 14;
    public static final float ICON_TEXT_SIZE_LARGE = 20;
    public static final float ICON_TEXT_SIZE_EXTRA_LARGE = 30;
}
