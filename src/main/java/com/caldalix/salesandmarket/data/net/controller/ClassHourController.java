/*
 * Holds the classHour name and its one lesson-pictures path.
 */
package com.caldalix.salesandmarket.data.net.controller;

public class ClassHourController {
    public static final String NAME = "classHour";

    public static final String ACTION_LESSON_PICS = "classHour/getClassHourPicurl";
}
