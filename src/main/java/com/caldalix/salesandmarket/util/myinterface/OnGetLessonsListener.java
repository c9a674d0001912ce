/*
 * Single-method callback that hands a LessonModel to its implementer.
 */
package com.caldalix.salesandmarket.util.myinterface;

import com.caldalix.salesandmarket.data.net.model.LessonModel;

public interface OnGetLessonsListener {
    void onGetLessons(LessonModel lessons);
}
