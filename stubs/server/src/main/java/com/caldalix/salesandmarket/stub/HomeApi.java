// Home page endpoints of the API server stand-in: banners and ads, recommended courses, experts, latest news, unread count.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Catalogue "banners": aDID, zoneID (1 start ad, 4 home carousel, 12 magazine, 13 audio periodical),
 * imgUrl, linkUrl (JSON text {"itemId","itemType" 1 periodical / 2 course / 3 writer,"itemSumType"}),
 * sort, optional startTime/endTime. Ad views go to table "adViews". The unread count reads table
 * "messages" (userId; isRead true once read).
 */
final class HomeApi {

    private HomeApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("product/banner", HomeApi::banners);
        routes.put("ad/insertViewLog", HomeApi::insertViewLog);
        routes.put("product/selRecommend", HomeApi::recommended);
        routes.put("teacher/expertList", HomeApi::experts);
        routes.putIfAbsent("new/newsList", HomeApi::newsList);
        routes.putIfAbsent("news/getLatestNewsCount", HomeApi::latestNewsCount);
    }

    /** BannerResult: the zone's banners shown now, by sort. */
    private static Map<String, Object> banners(Call c) {
        int zone = c.integer("zoneID", 0);
        if (zone <= 0) throw new ApiError("缺少广告位");
        long now = System.currentTimeMillis();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : c.catalogue.items("banners")) {
            if (Courses.num(b, "zoneID") != zone) continue;
            long start = Courses.millis(Courses.text(b, "startTime"));
            long end = Courses.millis(Courses.text(b, "endTime"));
            if (start > 0 && start > now || end > 0 && end < now) continue;
            list.add(b);
        }
        list.sort(Comparator.comparingInt(b -> Courses.num(b, "sort")));
        List<Object> data = new ArrayList<>();
        for (JsonObject b : list) data.add(Reply.pick(b, "aDID", "imgUrl", "linkUrl"));
        return Reply.ok(data);
    }

    /** Records that a user (0 for a guest) saw an ad. */
    private static Map<String, Object> insertViewLog(Call c) {
        String adId = c.required("aDID", "缺少广告编号");
        if (c.catalogue.find("banners", "aDID", adId) == null) throw new ApiError("广告不存在");
        int userId = c.integer("userId", 0);
        if (userId > 0 && !c.state.users.containsKey(userId)) throw new ApiError("用户不存在");
        c.state.insert("adViews", Reply.obj("aDID", Integer.parseInt(adId), "userId", userId, "viewTime", Courses.now()));
        return Reply.ok("记录成功", null);
    }

    /** HomeCourseResult: recommended courses (recommend=1) or the others (0), newest first. */
    private static Map<String, Object> recommended(Call c) {
        int recommend = c.integer("recommend", 1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject course : c.catalogue.items("courses")) {
            if ((Courses.num(course, "IsRecommend") > 0 ? 1 : 0) == recommend) list.add(course);
        }
        list.sort((a, b) -> Long.compare(Courses.millis(Courses.text(b, "createTime")),
                Courses.millis(Courses.text(a, "createTime"))));
        Page<JsonObject> page = c.page(list, 10);
        List<Object> data = new ArrayList<>();
        for (JsonObject course : page.items) {
            int teacherId = Courses.num(course, "teacherId");
            data.add(Reply.obj(
                    "ondemandId", Courses.id(course),
                    "name", Courses.text(course, "name"),
                    "title", Courses.text(course, "title"),
                    "introduce", Courses.text(course, "introduce"),
                    "synopsis", Courses.text(course, "synopsis"),
                    "picUrl", Courses.text(course, "picUrl"),
                    "nickName", Courses.nickName(c.state, teacherId),
                    "realname", Courses.realname(c.catalogue, teacherId),
                    "hits", Courses.num(course, "hits"),
                    "studentNum", Courses.studentNum(c, course),
                    "classtype", Courses.num(course, "classtype"),
                    "serialState", Courses.num(course, "serialState"),
                    "presentPrice", Courses.money(course, "presentPrice"),
                    "originalPrice", Courses.money(course, "originalPrice"),
                    "IsGratis", Courses.num(course, "IsGratis"),
                    "IntendedFor", Courses.text(course, "IntendedFor"),
                    "hourCount", Courses.lessons(c.catalogue, course).size()));
        }
        return Courses.pageReply(page, data, "totalPage", "currentPage", "totalCount");
    }

    /** WriterResult: writers (IsRecommend=1 only the recommended), matching searchName, by sort. */
    private static Map<String, Object> experts(Call c) {
        boolean recommendedOnly = c.integer("IsRecommend", 0) == 1;
        String keyword = c.str("searchName");
        List<Map<String, Object>> list = new ArrayList<>();
        List<JsonObject> writers = c.catalogue.items("writers");
        writers.sort(Comparator.comparingInt(w -> Courses.num(w, "sort")));
        for (JsonObject w : writers) {
            if (recommendedOnly && Courses.num(w, "IsRecommend") <= 0) continue;
            int userId = Courses.num(w, "userId");
            User u = c.state.users.get(userId);
            if (u == null) continue;
            String realname = Courses.text(w, "realname");
            if (!keyword.isEmpty() && !(realname.contains(keyword) || u.nickName.contains(keyword)
                    || Courses.text(w, "title").contains(keyword) || u.synopsis.contains(keyword))) {
                continue;
            }
            int courses = 0;
            for (JsonObject course : c.catalogue.items("courses")) {
                if (Courses.num(course, "teacherId") == userId) courses++;
            }
            list.add(Reply.obj("userId", userId, "userUrl", u.userUrl, "userType", u.userType,
                    "nickName", u.nickName, "realname", realname, "synopsis", u.synopsis,
                    "ondemandCount", courses));
        }
        return c.page(list, 10).reply("currentPage", "totalPage", "totalCount");
    }

    /** NewsListResult: articles of catId (all categories when empty, never the agreement pages of catId 0), newest first. */
    private static Map<String, Object> newsList(Call c) {
        int catId = c.integer("catId", 0);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : c.catalogue.items("news")) {
            int cat = Courses.num(n, "catId");
            if (cat == 0 || catId > 0 && cat != catId) continue;
            list.add(n);
        }
        list.sort((a, b) -> Long.compare(Courses.millis(Courses.text(b, "createTime")),
                Courses.millis(Courses.text(a, "createTime"))));
        Page<JsonObject> page = c.page(list, 10);
        List<Object> data = new ArrayList<>();
        for (JsonObject n : page.items) {
            data.add(Reply.pick(n, "contentId", "title", "summary", "picUrl", "createTime"));
        }
        return Courses.pageReply(page, data, "totalPage");
    }

    /** LatestNewsCountResult: the user's unread messages. */
    private static Map<String, Object> latestNewsCount(Call c) {
        final User u = c.user();
        int unread = c.state.count("messages", r -> State.is(r, "userId", u.id) && !State.is(r, "isRead", true));
        return Reply.ok(unread);
    }
}
