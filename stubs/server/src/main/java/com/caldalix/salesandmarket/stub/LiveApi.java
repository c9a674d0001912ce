// Live lesson endpoints of the API server stand-in: the broadcaster's status changes.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * A live lesson's liveStatus is "0" not started, "3" on air, "4" finished. Changes go to table
 * "liveStatus" {hourId, ondemandId, liveStatus, changeTime}; the lesson answers read the latest one.
 */
final class LiveApi {

    static final String NOT_STARTED = "0";
    static final String ON_AIR = "3";
    static final String FINISHED = "4";

    private LiveApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("product/changeLiveStatus", LiveApi::changeLiveStatus);
    }

    /** hourId, ondemandId, status: a live lesson goes on air or ends; an ended one stays ended. */
    private static Map<String, Object> changeLiveStatus(Call c) {
        JsonObject lesson = Courses.requireLesson(c.catalogue, c.integer("hourId", 0));
        int courseId = c.integer("ondemandId", 0);
        if (Courses.num(lesson, "ondemandId") != courseId) throw new ApiError("课时不属于该课程");
        JsonObject course = Courses.requireCourse(c.catalogue, courseId);
        if (!Courses.isLive(course)) throw new ApiError("该课程不是直播课");
        String status = c.required("status", "缺少直播状态");
        if (!NOT_STARTED.equals(status) && !ON_AIR.equals(status) && !FINISHED.equals(status)) {
            throw new ApiError("直播状态错误");
        }
        String current = Courses.liveStatus(c.state, lesson);
        if (FINISHED.equals(current) && !FINISHED.equals(status)) throw new ApiError("直播已结束");
        if (!current.equals(status)) {
            c.state.insert("liveStatus", Reply.obj("hourId", Courses.num(lesson, "hourId"), "ondemandId", courseId,
                    "liveStatus", status, "changeTime", Courses.now()));
        }
        return Reply.ok("修改成功", null);
    }
}
