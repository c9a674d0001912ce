// My notes and my follows endpoints of the API server stand-in: account/getNodeList, account/delNode, account/getFollowList.
package com.caldalix.salesandmarket.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Notes are the rows of table "notes" that account/createNode adds (PlayerApi); follows are the
 * rows of table "follows" {userId, teacherId, addTime} that account/addCollect adds (PeriodicalApi).
 */
final class NoteApi {

    static final int FOLLOWING = 1;
    static final int FOLLOWERS = 2;

    private NoteApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("account/getNodeList", NoteApi::notes);
        routes.put("account/delNode", NoteApi::deleteNotes);
        routes.put("account/getFollowList", NoteApi::follows);
    }

    /** NoteResult: the user's notes, newest first. */
    private static Map<String, Object> notes(Call c) {
        User u = c.user();
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> row : c.state.table("notes")) {
            if (State.is(row, "userId", u.id)) mine.add(0, row);
        }
        Page<Map<String, Object>> page = c.page(mine, 10);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> row : page.items) {
            data.add(Reply.obj("id", row.get("id"), "hourId", row.get("hourId"), "ondemandId", row.get("ondemandId"),
                    "title", row.get("title"), "name", row.get("name"), "abstracts", row.get("abstracts"),
                    "userUrl", row.get("userUrl"), "content", row.get("content"), "addTime", row.get("addTime")));
        }
        return Courses.pageReply(page, data, "totalPage", "pageNow");
    }

    /** Deletes the user's notes named in nodeIds (comma-separated). */
    private static Map<String, Object> deleteNotes(Call c) {
        User u = c.user();
        List<String> ids = new ArrayList<>();
        for (String id : c.required("nodeIds", "请选择要删除的笔记").split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        boolean removed = c.state.table("notes").removeIf(r -> State.is(r, "userId", u.id)
                && ids.contains(String.valueOf(r.get("id"))));
        if (!removed) throw new ApiError("笔记不存在");
        return Reply.ok("删除成功", null);
    }

    /**
     * FollowResult: type 1 the writers the user follows, type 2 the users who follow the user
     * (a writer); newest first. userId is the other side, shown by name and avatar.
     */
    private static Map<String, Object> follows(Call c) {
        User u = c.user();
        int type = c.integer("type", FOLLOWING);
        if (type != FOLLOWING && type != FOLLOWERS) throw new ApiError("参数错误：type");
        String mySide = type == FOLLOWING ? "userId" : "teacherId";
        String otherSide = type == FOLLOWING ? "teacherId" : "userId";
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : c.state.table("follows")) {
            if (State.is(row, mySide, u.id)) rows.add(0, row);
        }
        Page<Map<String, Object>> page = c.page(rows, 10);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> row : page.items) {
            int otherId = Orders.num(row, otherSide);
            User other = c.state.users.get(otherId);
            String realname = Courses.realname(c.catalogue, otherId);
            data.add(Reply.obj("id", row.get("id"), "userId", otherId,
                    "name", realname.isEmpty() ? Courses.nickName(c.state, otherId) : realname,
                    "userUrl", other == null ? "" : other.userUrl, "addTime", row.get("addTime")));
        }
        return Courses.pageReply(page, data, "totalPage", "currentPage");
    }
}
