/*
 * Wraps a list of LessonHourModel plus IsBuyOndemand and serialState codes.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

/**
 * 课时列表
 */

public class LessonModel {

    public List<LessonHourModel> list;

    public int IsBuyOndemand;
    public int serialState;
}
