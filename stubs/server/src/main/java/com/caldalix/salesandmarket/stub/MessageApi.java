// Message centre and news category endpoints of the API server stand-in: news/getNewsList, news/delUsernews, new/newsType.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Table "messages": userId (the receiver), fromUserId (0 for the platform), fromUserType, type,
 * dataId, dataType, content, addTime, isRead. Type 4 is a question put to the receiver (sent once
 * it is paid) and 5 an answer to the receiver's question, both with dataId = the question; the app
 * opens its Q&amp;A screen for both. Reading the list reads every message of the user, as the app
 * clears its unread count and badge once the list has loaded.
 */
final class MessageApi {

    static final int TYPE_QUESTION = 4;
    static final int TYPE_ANSWER = 5;
    static final String PLATFORM_NAME = "销售与市场";
    static final String PLATFORM_AVATAR = "/files/avatar-platform.png";

    private MessageApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("news/getNewsList", MessageApi::list);
        routes.put("news/delUsernews", MessageApi::delete);
        routes.put("new/newsType", MessageApi::newsTypes);
    }

    /** Adds an unread message about a question for userId from fromUserId (0 = the platform). */
    private static void send(State s, int userId, int fromUserId, int type, int questionId, String content) {
        User from = s.users.get(fromUserId);
        s.insert("messages", Reply.obj("userId", userId, "fromUserId", fromUserId,
                "fromUserType", from == null ? 0 : from.userType, "type", type, "dataId", questionId,
                "dataType", 0, "content", content, "addTime", Orders.now(), "isRead", false));
    }

    /** A paid question reaches its writer; an anonymous asker is not named. */
    static void questionAsked(State s, Map<String, Object> q) {
        int asker = State.is(q, "isAnonymity", 1) ? 0 : Orders.num(q, "userId");
        send(s, Orders.num(q, "teacherId"), asker, TYPE_QUESTION, Orders.num(q, "id"), "向您提问：" + q.get("content"));
    }

    static void questionAnswered(State s, Map<String, Object> q) {
        send(s, Orders.num(q, "userId"), Orders.num(q, "teacherId"), TYPE_ANSWER, Orders.num(q, "id"),
                "回答了您的提问：" + q.get("content"));
    }

    /** MessageResult: the user's messages, newest first, paged; all of them count as read afterwards. */
    private static Map<String, Object> list(Call c) {
        User u = c.user();
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> row : c.state.table("messages")) {
            if (State.is(row, "userId", u.id)) mine.add(0, row);
        }
        Page<Map<String, Object>> page = c.page(mine, 20);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> row : page.items) data.add(model(c, row));
        for (Map<String, Object> row : mine) row.put("isRead", true);
        return Courses.pageReply(page, data, "totalPage");
    }

    /** MessageModel: the sender's name (a writer's real name) and avatar, under the app's spelling userurl. */
    private static Map<String, Object> model(Call c, Map<String, Object> row) {
        int fromId = Orders.num(row, "fromUserId");
        User from = c.state.users.get(fromId);
        String name = PLATFORM_NAME;
        String avatar = PLATFORM_AVATAR;
        if (from != null) {
            String realname = Courses.realname(c.catalogue, fromId);
            name = realname.isEmpty() ? from.nickName : realname;
            avatar = from.userUrl;
        }
        return Reply.obj("id", row.get("id"), "fromUserId", fromId, "fromUserType", row.get("fromUserType"),
                "type", row.get("type"), "realname", name, "userurl", avatar, "addTime", row.get("addTime"),
                "dataId", row.get("dataId"), "dataType", row.get("dataType"), "content", row.get("content"));
    }

    private static Map<String, Object> delete(Call c) {
        User u = c.user();
        int id = c.integer("newsId", 0);
        boolean removed = c.state.table("messages").removeIf(r -> State.is(r, "id", id) && State.is(r, "userId", u.id));
        if (!removed) throw new ApiError("消息不存在");
        return Reply.ok("删除成功", null);
    }

    /** NewsTypeResult: the news categories of the catalogue, in its order. */
    private static Map<String, Object> newsTypes(Call c) {
        List<Object> data = new ArrayList<>();
        for (JsonObject t : c.catalogue.items("newsTypes")) data.add(Reply.pick(t, "catId", "catName"));
        return Reply.ok(data);
    }
}
