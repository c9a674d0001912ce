// Courses, lessons and writers of the API server stand-in's catalogue, and who may study what.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Catalogue lists: "courses" (ondemandId, type = category: 1 专家课程, 2 白马营, 3 听刊, 4 书苑, 8 快课,
 * 43 PPT; classtype 0 on demand, 1 live; isSum 1 with courseIds for a collection; teacherId = a
 * writer's user id), "lessons" (hourId, ondemandId, sort, ...), "writers" (userId of a seed user
 * with userType 2, realname, title, money = question price).
 * <p>
 * A course is bought when table "bought" has {userId, productType 4 or 8, productId} for it or for a
 * collection that holds it. Orders live in table "orders" (paystatus 0 until paid); the payment
 * endpoint adds the "bought" rows of a paid course order.
 */
final class Courses {

    static final int PRODUCT_ON_DEMAND = 4;
    static final int PRODUCT_STREAMING = 8;

    private Courses() {
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** A catalogue or state time ("2024-03-01 10:00:00", "2024/3/1 9:00:00", "2024-03-01") in milliseconds; 0 when empty. */
    static long millis(String time) {
        if (time == null || time.trim().isEmpty()) return 0;
        String[] parts = time.trim().split("\\D+");
        int[] f = new int[6];
        for (int i = 0; i < f.length && i < parts.length; i++) {
            if (!parts[i].isEmpty()) f[i] = Integer.parseInt(parts[i]);
        }
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        cal.clear();
        cal.set(f[0], Math.max(0, f[1] - 1), Math.max(1, f[2]), f[3], f[4], f[5]);
        return cal.getTimeInMillis();
    }

    static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double money(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static JsonObject course(Catalogue cat, int id) {
        return cat.find("courses", "ondemandId", String.valueOf(id));
    }

    static JsonObject requireCourse(Catalogue cat, int id) {
        JsonObject course = course(cat, id);
        if (course == null) throw new ApiError("课程不存在");
        return course;
    }

    static int id(JsonObject course) {
        return num(course, "ondemandId");
    }

    static boolean isCollection(JsonObject course) {
        return num(course, "isSum") > 0;
    }

    static boolean isLive(JsonObject course) {
        return num(course, "classtype") == 1;
    }

    /** The order product type of a course: 4 on demand, 8 live. */
    static int productType(JsonObject course) {
        return isLive(course) ? PRODUCT_STREAMING : PRODUCT_ON_DEMAND;
    }

    static boolean isFree(JsonObject course) {
        return num(course, "paytype") == 0 || money(course, "presentPrice") <= 0 && num(course, "jifen") <= 0;
    }

    /** The courses of a collection, in its order. */
    static List<JsonObject> members(Catalogue cat, JsonObject collection) {
        List<JsonObject> list = new ArrayList<>();
        JsonElement ids = collection.get("courseIds");
        if (ids == null || !ids.isJsonArray()) return list;
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject course = course(cat, id.getAsInt());
            if (course != null) list.add(course);
        }
        return list;
    }

    /** The collections that hold this course. */
    static List<JsonObject> collectionsOf(Catalogue cat, int courseId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : cat.items("courses")) {
            if (!isCollection(c)) continue;
            JsonElement ids = c.get("courseIds");
            if (ids == null || !ids.isJsonArray()) continue;
            for (JsonElement id : ids.getAsJsonArray()) {
                if (id.getAsInt() == courseId) list.add(c);
            }
        }
        return list;
    }

    /** The user of the userId parameter, or null for a guest (absent, 0 or unknown). */
    static User viewer(Call c) {
        int id = c.integer("userId", 0);
        return id > 0 ? c.state.users.get(id) : null;
    }

    static boolean boughtRow(State s, int userId, int courseId) {
        for (Map<String, Object> row : s.table("bought")) {
            if (State.is(row, "userId", userId) && State.is(row, "productId", courseId)
                    && (State.is(row, "productType", PRODUCT_ON_DEMAND) || State.is(row, "productType", PRODUCT_STREAMING))) {
                return true;
            }
        }
        return false;
    }

    /** Bought by the user, directly or through a collection. */
    static boolean bought(Call c, User user, JsonObject course) {
        if (user == null) return false;
        int id = id(course);
        if (boughtRow(c.state, user.id, id)) return true;
        for (JsonObject collection : collectionsOf(c.catalogue, id)) {
            if (boughtRow(c.state, user.id, id(collection))) return true;
        }
        return false;
    }

    /** May study every lesson: bought it, or it is the writer's own course. */
    static boolean owns(Call c, User user, JsonObject course) {
        return user != null && (num(course, "teacherId") == user.id || bought(c, user, course));
    }

    /** Learners: the catalogue's count plus the users who bought it since. */
    static int studentNum(Call c, JsonObject course) {
        int n = num(course, "studentNum");
        for (Map<String, Object> row : c.state.table("bought")) {
            if (State.is(row, "productId", id(course))
                    && (State.is(row, "productType", PRODUCT_ON_DEMAND) || State.is(row, "productType", PRODUCT_STREAMING))) {
                n++;
            }
        }
        return n;
    }

    /** CourseModel.IsBuyOndemand: 2 bought, 1 for sale on its own, 0 only in a collection. */
    static int buyState(Call c, User user, JsonObject course) {
        if (bought(c, user, course)) return 2;
        return course.has("saleAlone") && num(course, "saleAlone") == 0 ? 0 : 1;
    }

    static JsonObject writer(Catalogue cat, int userId) {
        return cat.find("writers", "userId", String.valueOf(userId));
    }

    static String realname(Catalogue cat, int userId) {
        JsonObject w = writer(cat, userId);
        return w == null ? "" : text(w, "realname");
    }

    static String nickName(State s, int userId) {
        User u = s.users.get(userId);
        return u == null ? "" : u.nickName;
    }

    /** The course's own lessons in their order; a collection's are those of its courses. */
    static List<JsonObject> lessons(Catalogue cat, JsonObject course) {
        List<JsonObject> list = new ArrayList<>();
        if (isCollection(course)) {
            for (JsonObject member : members(cat, course)) list.addAll(lessons(cat, member));
            return list;
        }
        for (JsonObject l : cat.items("lessons")) {
            if (num(l, "ondemandId") == id(course)) list.add(l);
        }
        list.sort((a, b) -> Integer.compare(num(a, "sort"), num(b, "sort")));
        return list;
    }

    static JsonObject lesson(Catalogue cat, int hourId) {
        return cat.find("lessons", "hourId", String.valueOf(hourId));
    }

    static JsonObject requireLesson(Catalogue cat, int hourId) {
        JsonObject lesson = lesson(cat, hourId);
        if (lesson == null) throw new ApiError("课时不存在");
        return lesson;
    }

    /** A live lesson's status: the one set by product/changeLiveStatus, else the catalogue's. */
    static String liveStatus(State s, JsonObject lesson) {
        String status = text(lesson, "liveStatus");
        for (Map<String, Object> row : s.table("liveStatus")) {
            if (State.is(row, "hourId", num(lesson, "hourId"))) status = String.valueOf(row.get("liveStatus"));
        }
        return status;
    }

    static int commentCount(State s, int commentType, int contentId) {
        return s.count("comments", r -> State.is(r, "commentType", commentType) && State.is(r, "contentId", contentId));
    }

    /** LessonHourModel fields of a lesson. */
    static Map<String, Object> lessonHour(Call c, JsonObject l) {
        return Reply.obj(
                "hourId", num(l, "hourId"),
                "ondemandId", num(l, "ondemandId"),
                "title", text(l, "title"),
                "hits", num(l, "hits"),
                "videoUrl", text(l, "videoUrl"),
                "vcloudChannel", text(l, "vcloudChannel"),
                "liveStatus", liveStatus(c.state, l),
                "minute", num(l, "minute"),
                "second", num(l, "second"),
                "type", num(l, "type"),
                "commentCount", commentCount(c.state, PlayerApi.COMMENT_LESSON, num(l, "hourId")),
                "starttime", text(l, "starttime"),
                "endtime", text(l, "endtime"),
                "IsAudition", num(l, "IsAudition"),
                "abstracts", text(l, "abstracts"));
    }

    /** The page's answer with its items shown as data. */
    static Map<String, Object> pageReply(Page<?> page, List<?> data, String... counters) {
        Map<String, Object> m = page.reply(counters);
        m.put("data", data);
        return m;
    }

    static List<String> strings(JsonObject o, String name) {
        List<String> list = new ArrayList<>();
        JsonElement e = o.get(name);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) list.add(item.getAsString());
        }
        return list;
    }

    static JsonArray array(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
