/*
 * Plain holder pairing a course's id, names, teacher id and image URL with its list of
 * PlayerLesson entries; the constructor stores the given list reference as is.
 */
package com.caldalix.salesandmarket.player;

import java.util.List;

public class PlayerCourse {
    public int courseId;
    public String courseName, teacherName,courseImgUrl;
    public int teacherId;
    public List<PlayerLesson> lessons;

    public PlayerCourse(int courseId, String courseName,
                        int teacherId, String teacherName, String courseImgUrl, List<PlayerLesson> lessons) {
        this.courseId = courseId;
        this.courseName = courseName;
        this.teacherId = teacherId;
        this.teacherName = teacherName;
        this.courseImgUrl=courseImgUrl;
        this.lessons = lessons;
    }
}
