// Share endpoints of the API server stand-in: course and app posters, the share log, friends who joined.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The posters are PNG pictures that the app loads straight from the /api/ URL. Shares the app
 * reports go to table "shareLogs" {userId, remark, addTime}. Friends who joined through a user's
 * share are the catalogue users whose inviterId is that user (with fromtype, the channel, and
 * registrationDate); their name and picture are the account's current ones.
 */
final class ShareApi {

    static final int POSTER_GIFT = 0;

    private ShareApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("product/share", ShareApi::coursePoster);
        routes.put("account/share", ShareApi::appPoster);
        routes.put("share/addShareLog", ShareApi::addShareLog);
        routes.put("account/shareuserList", ShareApi::friends);
    }

    /** isShare 1 recommends the course; 0 gives a bought course to friends while gifts are left. */
    private static Map<String, Object> coursePoster(Call c) {
        final User u = c.user();
        final JsonObject course = Courses.requireCourse(c.catalogue, c.integer("classId", 0));
        boolean gift = c.integer("isShare", 1) == POSTER_GIFT;
        if (gift) {
            if (!Courses.bought(c, u, course)) throw new ApiError("购买课程后才能赠送好友");
            int max = Integer.parseInt(c.catalogue.setting("courseGiftMax", "5"));
            int given = c.state.count("courseGifts", r -> State.is(r, "fromUserId", u.id)
                    && State.is(r, "classId", Courses.id(course)));
            if (given >= max) throw new ApiError("赠送名额已用完");
        }
        String name = "poster/course-" + Courses.id(course) + (gift ? "-gift-" : "-share-") + u.id + ".png";
        return Reply.file("image/png", Media.png(name));
    }

    private static Map<String, Object> appPoster(Call c) {
        User u = c.user();
        return Reply.file("image/png", Media.png("poster/app-" + u.id + ".png"));
    }

    private static Map<String, Object> addShareLog(Call c) {
        User u = c.user();
        String remark = c.required("remark", "缺少分享内容");
        c.state.insert("shareLogs", Reply.obj("userId", u.id, "remark", remark, "addTime", Courses.now()));
        return Reply.ok("分享成功", null);
    }

    /** ShareUserListModel: newest registration first. */
    private static Map<String, Object> friends(Call c) {
        User u = c.user();
        List<JsonObject> joined = new ArrayList<>();
        for (JsonObject seed : c.catalogue.items("users")) {
            if (Courses.num(seed, "inviterId") == u.id) joined.add(seed);
        }
        joined.sort((a, b) -> Long.compare(Courses.millis(Courses.text(b, "registrationDate")),
                Courses.millis(Courses.text(a, "registrationDate"))));
        List<Object> data = new ArrayList<>();
        for (JsonObject seed : joined) {
            User friend = c.state.userByPhone(Courses.text(seed, "telenumber"));
            if (friend == null) continue;
            data.add(Reply.obj("fromtype", Courses.text(seed, "fromtype"), "nickName", friend.nickName,
                    "userUrl", friend.userUrl, "telenumber", friend.telenumber,
                    "registrationDate", Courses.text(seed, "registrationDate")));
        }
        return Reply.ok(data);
    }
}
