// Lesson player endpoints of the API server stand-in: notes, comments with replies, paid questions to the lecturer.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tables: "notes" (NoteModel fields plus userId, nodeTime = play position in ms), "comments"
 * (userId, commentType 1 course / 2 lesson, contentId, parentId, rootId = the top comment of a
 * reply, content, isAnonymity, dateTime), "questions" (questionId = id, userId, teacherId,
 * ondemandId, type 1 from a lesson / 2 to an expert, content, isAnonymity, money, orderId,
 * inputDate, answer, answertype, musicurl, answerState 2 waiting, paystatus 1 once paid). A
 * question with money gets an unpaid order of kind "question" (questionId, teacherId) and is paid
 * when ondemand/confirmPay settles that order; a free one is paid at once.
 */
final class PlayerApi {

    static final int COMMENT_COURSE = 1;
    static final int COMMENT_LESSON = 2;
    static final int QUESTION_FROM_LESSON = 1;
    static final int QUESTION_TO_EXPERT = 2;
    static final String ANONYMOUS_NAME = "匿名用户";
    static final String ANONYMOUS_AVATAR = "/files/avatar-anonymous.png";
    static final int MAX_TEXT = 500;

    private PlayerApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("account/createNode", PlayerApi::createNote);
        routes.put("product/getClassComment", PlayerApi::comments);
        routes.put("product/addComment", PlayerApi::addComment);
        routes.put("question/addQuestions", PlayerApi::addQuestion);
        routes.put("product/addQuestions", PlayerApi::addQuestion);
        Orders.whenPaid("question", PlayerApi::questionPaid);
    }

    /** A question's order is paid: the question is paid and goes to the writer. */
    private static void questionPaid(Call c, Map<String, Object> order) {
        for (Map<String, Object> q : c.state.table("questions")) {
            if (Orders.num(q, "id") == Orders.num(order, "questionId")) {
                q.put("paystatus", 1);
                q.put("payTime", Orders.now());
                MessageApi.questionAsked(c.state, q);
            }
        }
    }

    private static String text(Call c, String name, String emptyMsg) {
        String text = c.required(name, emptyMsg);
        if (text.length() > MAX_TEXT) throw new ApiError("内容不能超过" + MAX_TEXT + "字");
        return text;
    }

    /** A note on a lesson (hourId) at a play position (nodeTime). */
    private static Map<String, Object> createNote(Call c) {
        User u = c.user();
        JsonObject lesson = Courses.requireLesson(c.catalogue, c.integer("hourId", 0));
        String content = text(c, "content", "请输入笔记内容");
        int position = c.integer("nodeTime", 0);
        if (position < 0) throw new ApiError("参数错误：nodeTime");
        JsonObject course = Courses.course(c.catalogue, Courses.num(lesson, "ondemandId"));
        c.state.insert("notes", Reply.obj(
                "userId", u.id,
                "hourId", Courses.num(lesson, "hourId"),
                "ondemandId", Courses.num(lesson, "ondemandId"),
                "title", Courses.text(lesson, "title"),
                "name", course == null ? "" : Courses.text(course, "name"),
                "abstracts", Courses.text(lesson, "abstracts"),
                "userUrl", u.userUrl,
                "content", content,
                "nodeTime", position,
                "addTime", Courses.now()));
        return Reply.ok("笔记已保存", null);
    }

    private static void requireTarget(Call c, int commentType, int contentId) {
        if (commentType == COMMENT_LESSON) {
            Courses.requireLesson(c.catalogue, contentId);
        } else if (commentType == COMMENT_COURSE) {
            Courses.requireCourse(c.catalogue, contentId);
        } else {
            throw new ApiError("评论类型错误");
        }
    }

    /** CommentResult: top comments of a lesson or course (commentType, contentId), newest first, each with its replies. */
    private static Map<String, Object> comments(Call c) {
        final int type = c.integer("commentType", COMMENT_LESSON);
        final int contentId = c.integer("contentId", 0);
        requireTarget(c, type, contentId);
        List<Map<String, Object>> top = new ArrayList<>();
        for (Map<String, Object> row : c.state.table("comments")) {
            if (State.is(row, "commentType", type) && State.is(row, "contentId", contentId) && State.is(row, "rootId", 0)) {
                top.add(0, row);
            }
        }
        Page<Map<String, Object>> page = c.page(top, 10);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> row : page.items) {
            Map<String, Object> m = commentModel(c, row);
            List<Object> replies = new ArrayList<>();
            for (Map<String, Object> reply : c.state.table("comments")) {
                if (State.is(reply, "rootId", row.get("id"))) replies.add(commentModel(c, reply));
            }
            m.put("childList", replies);
            data.add(m);
        }
        return Courses.pageReply(page, data, "currentPage", "totalPage", "totalCount");
    }

    private static Map<String, Object> commentModel(Call c, Map<String, Object> row) {
        boolean anonymous = State.is(row, "isAnonymity", 1);
        User author = c.state.users.get((Integer) row.get("userId"));
        String name = author == null ? "" : author.nickName;
        String avatar = author == null ? ANONYMOUS_AVATAR : author.userUrl;
        return Reply.obj("id", row.get("id"),
                "poster", anonymous ? ANONYMOUS_NAME : name,
                "src", anonymous ? ANONYMOUS_AVATAR : avatar,
                "content", row.get("content"),
                "dateTime", row.get("dateTime"),
                "isAnonymity", anonymous ? 1 : 0);
    }

    /** A comment on a lesson or course, or (parentId) a reply to one of its comments. */
    private static Map<String, Object> addComment(Call c) {
        User u = c.user();
        String content = text(c, "content", "请输入评论内容");
        int type = c.integer("commentType", COMMENT_LESSON);
        int contentId = c.integer("contentId", 0);
        requireTarget(c, type, contentId);
        int isAnonymity = c.integer("isAnonymity", 0);
        if (isAnonymity != 0 && isAnonymity != 1) throw new ApiError("参数错误：isAnonymity");
        int parentId = c.integer("parentId", 0);
        int rootId = 0;
        if (parentId > 0) {
            Map<String, Object> parent = null;
            for (Map<String, Object> row : c.state.table("comments")) {
                if (State.is(row, "id", parentId)) parent = row;
            }
            if (parent == null || !State.is(parent, "commentType", type) || !State.is(parent, "contentId", contentId)) {
                throw new ApiError("回复的评论不存在");
            }
            rootId = State.is(parent, "rootId", 0) ? parentId : (Integer) parent.get("rootId");
        }
        c.state.insert("comments", Reply.obj("userId", u.id, "commentType", type, "contentId", contentId,
                "parentId", parentId, "rootId", rootId, "content", content, "isAnonymity", isAnonymity,
                "dateTime", Courses.now()));
        return Reply.ok(parentId > 0 ? "回复成功" : "评论成功", null);
    }

    /**
     * AskResult reads data.payLogId: "0" when nothing is left to pay (a free question, or
     * one to an expert that the balance covers and pays at once), else the unpaid order's id for
     * PayActivity. type 1 asks the lecturer of course classId; type 2 asks an expert. money must be
     * the writer's current price.
     */
    private static Map<String, Object> addQuestion(Call c) {
        User u = c.user();
        String content = text(c, "content", "请输入问题内容");
        int type = c.integer("type", QUESTION_FROM_LESSON);
        if (type != QUESTION_FROM_LESSON && type != QUESTION_TO_EXPERT) throw new ApiError("提问类型错误");
        int teacherId = c.integer("teacherId", 0);
        JsonObject writer = Courses.writer(c.catalogue, teacherId);
        User teacher = c.state.users.get(teacherId);
        if (writer == null || teacher == null) throw new ApiError("专家不存在");
        if (teacherId == u.id) throw new ApiError("不能向自己提问");
        int courseId = 0;
        if (type == QUESTION_FROM_LESSON) {
            JsonObject course = Courses.requireCourse(c.catalogue, c.integer("classId", 0));
            if (Courses.num(course, "teacherId") != teacherId) throw new ApiError("该讲师不是本课程的讲师");
            courseId = Courses.id(course);
        }
        int isAnonymity = c.integer("isAnonymity", 0);
        if (isAnonymity != 0 && isAnonymity != 1) throw new ApiError("参数错误：isAnonymity");
        double price = Courses.money(writer, "money");
        double money = c.decimal("money", 0);
        if (Math.abs(money - price) > 0.005) throw new ApiError("提问价格已变更，请刷新后重试");
        String now = Courses.now();
        Map<String, Object> question = c.state.insert("questions", Reply.obj(
                "userId", u.id, "teacherId", teacherId, "ondemandId", courseId, "type", type,
                "content", content, "isAnonymity", isAnonymity, "money", price, "orderId", 0,
                "inputDate", now, "answer", "", "answertype", QuestionApi.ANSWER_NONE, "musicurl", "", "answerState", 2,
                "auditCount", 0, "hearCount", 0, "paystatus", price > 0 ? 0 : 1));
        question.put("questionId", question.get("id"));
        if (price <= 0) MessageApi.questionAsked(c.state, question);
        String payLogId = "0";
        if (price > 0) {
            Map<String, Object> order = Orders.create(c.state, u.id, "question", new ArrayList<Map<String, Object>>(),
                    price, 0, Reply.obj("questionId", question.get("id"), "teacherId", teacherId));
            question.put("orderId", order.get("id"));
            payLogId = String.valueOf(order.get("id"));
            if (type == QUESTION_TO_EXPERT && u.balance + 1e-9 >= price) {
                Orders.settle(c, order, "余额支付", true);
                payLogId = "0";
            }
        }
        String msg = !"0".equals(payLogId) ? "提问已提交，请完成支付" : price > 0 ? "提问成功，已从余额支付" : "提问成功";
        return Reply.ok(msg, Reply.obj("payLogId", payLogId));
    }
}
