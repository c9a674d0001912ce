package com.caldalix.salesandmarket.util;

import java.util.regex.Pattern;

public class RegexUtils {

    /**
     * 11 digits starting with 1; the carrier prefix is not checked.
     */
    private static final Pattern MOBILE_SIMPLE = Pattern.compile("^1\\d{10}$");

    public static boolean isMobileSimple(CharSequence input) {
        return input != null && MOBILE_SIMPLE.matcher(input).matches();
    }
}
