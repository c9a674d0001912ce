/*
 * Holds the teacher endpoint paths, each a literal beginning with NAME and a slash.
 */
package com.caldalix.salesandmarket.data.net.controller;

public class TeacherController {

    public static final String NAME="teacher";

    /**
     * The workbench-info constant points at specialColumnApply; the segment doesn't echo the
     * constant's name.
     */
    public static final String ACTION_WORKBENCH_INFO = "teacher/specialColumnApply";

    public static final String ACTION_SALES_RECORD_LIST = "teacher/getMySaleLog";

    public static final String ACTION_WRITER_COURSE_LIST = "teacher/getOndemandList";

    public static final String ACTION_WRITER_DETAIL = "teacher/selTeaContent";

    public static final String ACTION_WRITER_LIST = "teacher/expertList";
}
