// Course endpoints of the API server stand-in: course lists and details, collections, lessons, lesson pages and pictures.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class CourseApi {

    static final int SORT_TIME = 1;
    static final int SORT_POPULARITY = 2;
    static final int SORT_SALES = 3;
    static final int SORT_PAGES = 4;
    static final int SORT_PRICE = 5;
    static final int ASCENDING = 2;

    private CourseApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("product/ondemand", CourseApi::courses);
        routes.put("product/courseDetails", CourseApi::details);
        routes.put("product/getSumById", CourseApi::collection);
        routes.put("product/getClassHourList", CourseApi::lessons);
        routes.put("product/getHourContent", CourseApi::lessonContent);
        routes.put("classHour/getClassHourPicurl", CourseApi::lessonPictures);
    }

    /**
     * CourseResult. Filters: classtype (0 on demand, 1 live; empty for both), type (category; empty
     * for all), teacherId, searchName (name, title, synopsis, writer). sortType 1 time, 2 hits, 3
     * learners, 4 pages, 5 price; isEsc 2 ascending, otherwise descending. Newest first by default.
     */
    private static Map<String, Object> courses(Call c) {
        User viewer = Courses.viewer(c);
        String keyword = c.str("searchName");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject course : c.catalogue.items("courses")) {
            if (c.has("classtype") && Courses.num(course, "classtype") != c.integer("classtype", 0)) continue;
            if (c.has("type") && Courses.num(course, "type") != c.integer("type", 0)) continue;
            if (c.has("teacherId") && Courses.num(course, "teacherId") != c.integer("teacherId", 0)) continue;
            if (!keyword.isEmpty() && !matches(c, course, keyword)) continue;
            list.add(course);
        }
        final int sortType = c.integer("sortType", SORT_TIME);
        Comparator<JsonObject> order = Comparator.comparingDouble(course -> sortKey(c, course, sortType));
        order = order.thenComparingInt(Courses::id);
        if (c.integer("isEsc", 1) != ASCENDING) order = order.reversed();
        list.sort(order);
        Page<JsonObject> page = c.page(list, 10);
        List<Object> data = new ArrayList<>();
        for (JsonObject course : page.items) data.add(courseModel(c, viewer, course));
        return Courses.pageReply(page, data, "totalPage", "currentPage", "totalCount");
    }

    private static boolean matches(Call c, JsonObject course, String keyword) {
        int teacherId = Courses.num(course, "teacherId");
        for (String text : new String[]{Courses.text(course, "name"), Courses.text(course, "title"),
                Courses.text(course, "synopsis"), Courses.realname(c.catalogue, teacherId),
                Courses.nickName(c.state, teacherId)}) {
            if (text.contains(keyword)) return true;
        }
        return false;
    }

    private static double sortKey(Call c, JsonObject course, int sortType) {
        switch (sortType) {
            case SORT_POPULARITY:
                return Courses.num(course, "hits");
            case SORT_SALES:
                return Courses.studentNum(c, course);
            case SORT_PAGES:
                int pages = Courses.num(course, "pageCount");
                return pages > 0 ? pages : Courses.lessons(c.catalogue, course).size();
            case SORT_PRICE:
                double price = Courses.money(course, "presentPrice");
                return price > 0 ? price : Courses.num(course, "jifen") / 100.0;
            case SORT_TIME:
            default:
                return Courses.millis(Courses.text(course, "createTime"));
        }
    }

    /** CourseModel fields of a course as this viewer sees it. */
    static Map<String, Object> courseModel(Call c, User viewer, JsonObject course) {
        int teacherId = Courses.num(course, "teacherId");
        return Reply.obj(
                "ondemandId", Courses.id(course),
                "name", Courses.text(course, "name"),
                "title", Courses.text(course, "title"),
                "picUrl", Courses.text(course, "picUrl"),
                "studentNum", Courses.studentNum(c, course),
                "nickName", Courses.nickName(c.state, teacherId),
                "realname", Courses.realname(c.catalogue, teacherId),
                "userId", teacherId,
                "paytype", Courses.num(course, "paytype"),
                "presentPrice", Courses.money(course, "presentPrice"),
                "originalPrice", Courses.money(course, "originalPrice"),
                "jifen", Courses.num(course, "jifen"),
                "isbuy", Courses.owns(c, viewer, course) ? 1 : 0,
                "IsBuyOndemand", Courses.buyState(c, viewer, course),
                "isSum", Courses.num(course, "isSum"),
                "classtype", Courses.num(course, "classtype"),
                "introduce", Courses.text(course, "introduce"),
                "synopsis", Courses.text(course, "synopsis"));
    }

    /** CourseDetailResult: a course or collection (classId) with the viewer's isbuy. */
    private static Map<String, Object> details(Call c) {
        JsonObject course = Courses.requireCourse(c.catalogue, c.integer("classId", 0));
        User viewer = Courses.viewer(c);
        int teacherId = Courses.num(course, "teacherId");
        List<Object> gifts = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonElement e : Courses.array(course, "gifts")) {
            JsonObject g = e.getAsJsonObject();
            long end = g.has("endTime") ? g.get("endTime").getAsLong() : 0;
            if (end > 0 && end < now) continue;
            gifts.add(Reply.pick(g, "id", "name", "remark", "isFree", "startTime", "endTime"));
        }
        return Reply.ok(Reply.obj(
                "name", Courses.text(course, "name"),
                "title", Courses.text(course, "title"),
                "picUrl", Courses.text(course, "picUrl"),
                "picture", Courses.text(course, "picUrl"),
                "introduce", Courses.text(course, "introduce"),
                "subIntroduce", Courses.text(course, "subIntroduce"),
                "menu", Courses.text(course, "menu"),
                "IntendedFor", Courses.text(course, "IntendedFor"),
                "synopsis", Courses.text(course, "synopsis"),
                "teacherId", teacherId,
                "nickName", Courses.nickName(c.state, teacherId),
                "hits", Courses.num(course, "hits"),
                "studentNum", Courses.studentNum(c, course),
                "classtype", Courses.num(course, "classtype"),
                "serialState", Courses.num(course, "serialState"),
                "paytype", Courses.num(course, "paytype"),
                "presentPrice", Courses.money(course, "presentPrice"),
                "yuanPrice", Courses.money(course, "originalPrice"),
                "jifen", Courses.num(course, "jifen"),
                "isbuy", Courses.owns(c, viewer, course) ? 1 : 0,
                "isBuySend", gifts.isEmpty() ? 0 : 1,
                "isAddress", CourseOrderApi.mailsGift(course) ? 1 : 0,
                "buySendList", gifts));
    }

    /** GetSumByIdResult: the courses of a collection (ondemandId), paged. */
    private static Map<String, Object> collection(Call c) {
        JsonObject collection = Courses.requireCourse(c.catalogue, c.integer("ondemandId", 0));
        if (!Courses.isCollection(collection)) throw new ApiError("该课程不是合集");
        User viewer = Courses.viewer(c);
        Page<JsonObject> page = c.page(Courses.members(c.catalogue, collection), 10);
        List<Object> data = new ArrayList<>();
        for (JsonObject course : page.items) {
            data.add(Reply.obj(
                    "ondemandId", Courses.id(course),
                    "name", Courses.text(course, "name"),
                    "introduce", Courses.text(course, "introduce"),
                    "picUrl", Courses.text(course, "picUrl"),
                    "studentNum", Courses.studentNum(c, course),
                    "presentPrice", Courses.money(course, "presentPrice"),
                    "originalPrice", Courses.money(course, "originalPrice"),
                    "isbuy", Courses.owns(c, viewer, course) ? 1 : 0,
                    "hourCount", Courses.lessons(c.catalogue, course).size(),
                    "IsRecommend", Courses.num(course, "IsRecommend"),
                    "paytype", Courses.num(course, "paytype"),
                    "jifen", Courses.num(course, "jifen"),
                    "hits", Courses.num(course, "hits"),
                    "serialState", Courses.num(course, "serialState"),
                    "classtype", Courses.num(course, "classtype"),
                    "IsGratis", Courses.num(course, "IsGratis")));
        }
        return Courses.pageReply(page, data, "totalPage", "currentPage", "totalCount");
    }

    /**
     * LessonResult: the lessons of a course (ondemandId) in order, paged (page, pageSize). data is
     * one LessonModel: IsBuyOndemand 2 when the viewer may study every lesson, 1 for a free course,
     * else 0.
     */
    private static Map<String, Object> lessons(Call c) {
        JsonObject course = Courses.requireCourse(c.catalogue, c.integer("ondemandId", 0));
        User viewer = Courses.viewer(c);
        Page<JsonObject> page = c.page(Courses.lessons(c.catalogue, course), 10);
        List<Object> list = new ArrayList<>();
        for (JsonObject l : page.items) list.add(Courses.lessonHour(c, l));
        int access = Courses.owns(c, viewer, course) ? 2 : Courses.isFree(course) ? 1 : 0;
        Map<String, Object> m = Reply.ok(Reply.obj("list", list, "IsBuyOndemand", access,
                "serialState", Courses.num(course, "serialState")));
        m.put("totalPage", page.totalPage);
        m.put("totalCount", page.totalCount);
        return m;
    }

    /** LessonHourDetailResult: a lesson (hourId) with its text, pictures and the writer's question price. */
    private static Map<String, Object> lessonContent(Call c) {
        JsonObject lesson = Courses.requireLesson(c.catalogue, c.integer("hourId", 0));
        JsonObject course = Courses.course(c.catalogue, Courses.num(lesson, "ondemandId"));
        JsonObject writer = course == null ? null : Courses.writer(c.catalogue, Courses.num(course, "teacherId"));
        Map<String, Object> m = Courses.lessonHour(c, lesson);
        m.put("addTime", Courses.text(lesson, "addTime"));
        m.put("presentation", Courses.text(lesson, "presentation"));
        m.put("content", Courses.text(lesson, "content"));
        m.put("picUrl", Courses.text(lesson, "picUrl"));
        m.put("topUrls", Courses.strings(lesson, "topUrls"));
        m.put("imgUrls", Courses.strings(lesson, "imgUrls"));
        m.put("questionPrice", writer == null ? 0 : Courses.money(writer, "money"));
        return Reply.ok(m);
    }

    /** GetClassHourPicurlResponse: a lesson's pictures. */
    private static Map<String, Object> lessonPictures(Call c) {
        JsonObject lesson = Courses.requireLesson(c.catalogue, c.integer("hourId", 0));
        List<Object> data = new ArrayList<>();
        for (JsonElement e : Courses.array(lesson, "pics")) {
            JsonObject p = e.getAsJsonObject();
            data.add(Reply.obj("id", Courses.num(p, "id"), "hourId", Courses.num(lesson, "hourId"),
                    "picurl", Courses.text(p, "picurl")));
        }
        return Reply.ok(data);
    }
}
