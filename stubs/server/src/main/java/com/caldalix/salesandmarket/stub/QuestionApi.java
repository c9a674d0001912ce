// Q&A endpoints of the API server stand-in: the public question lists, paid listening, answers, my questions and listens.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Questions are rows of PlayerApi's table "questions"; a paid one (paystatus 1) goes to the writer
 * (teacherId), who answers it once: answertype 1 voice (musicurl) or 2 text (answer), with
 * answerTime; 0 while unanswered. Catalogue "questions" seeds that table as paid questions.
 * <p>
 * Answered questions are public. Listening to one costs the catalogue setting listenPrice (nothing
 * when the question itself was free); the asker and the writer listen free. A listen is an order of
 * kind "listen" {questionId, teacherId} paid through ondemand/confirmPay, and once paid a row of
 * table "watches" {userId (listener), teacherId, askerId, questionId, money, orderId, inputTime}.
 * Catalogue "watches" {userId, questionId, inputTime} seeds that table. Catalogue "meetTypes"
 * {id, name} are the experts' fields; a writer's meetType names one.
 */
final class QuestionApi {

    static final int ANSWER_NONE = 0;
    static final int ANSWER_VOICE = 1;
    static final int ANSWER_TEXT = 2;
    static final int LIST_ALL = 0;
    static final int LIST_EXPERT = 1;
    static final int MINE_ASKED = 1;
    static final int MINE_TO_ME = 2;
    static final int ASKS_STATE_WAITING = 1;
    static final int ASKS_STATE_ANSWERED = 2;

    private QuestionApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("question/getMeetTypeList", QuestionApi::meetTypes);
        routes.put("question/questionList", QuestionApi::questions);
        routes.put("question/listenQuestion", QuestionApi::listen);
        routes.put("question/answerQuestion", QuestionApi::answer);
        routes.put("account/getInterlocutionList", QuestionApi::myQuestions);
        routes.put("account/getMyAuditList", QuestionApi::myListens);
        Orders.whenPaid("listen", QuestionApi::listenPaid);
    }

    static void seed(State s, Catalogue cat) {
        for (JsonObject q : cat.items("questions")) {
            Map<String, Object> row = Reply.obj(
                    "userId", Courses.num(q, "userId"), "teacherId", Courses.num(q, "teacherId"),
                    "ondemandId", Courses.num(q, "ondemandId"), "type", Courses.num(q, "type"),
                    "content", Courses.text(q, "content"), "isAnonymity", Courses.num(q, "isAnonymity"),
                    "money", Courses.money(q, "money"), "orderId", 0, "inputDate", Courses.text(q, "inputDate"),
                    "answer", Courses.text(q, "answer"), "answertype", Courses.num(q, "answertype"),
                    "musicurl", Courses.text(q, "musicurl"), "answerTime", Courses.text(q, "answerTime"),
                    "auditCount", Courses.num(q, "auditCount"), "hearCount", 0, "paystatus", 1);
            s.insert("questions", row);
            row.put("questionId", row.get("id"));
        }
        for (JsonObject w : cat.items("watches")) {
            Map<String, Object> q = find(s, Courses.num(w, "questionId"));
            if (q == null) continue;
            s.insert("watches", Reply.obj("userId", Courses.num(w, "userId"), "teacherId", q.get("teacherId"),
                    "askerId", q.get("userId"), "questionId", q.get("id"), "money", 0.0, "orderId", 0,
                    "inputTime", Courses.text(w, "inputTime")));
        }
    }

    static Map<String, Object> find(State s, int id) {
        for (Map<String, Object> q : s.table("questions")) {
            if (Orders.num(q, "id") == id) return q;
        }
        return null;
    }

    private static Map<String, Object> require(State s, int id) {
        Map<String, Object> q = id > 0 ? find(s, id) : null;
        if (q == null) throw new ApiError("问题不存在");
        return q;
    }

    static boolean paid(Map<String, Object> q) {
        return Orders.num(q, "paystatus") == 1;
    }

    static boolean answered(Map<String, Object> q) {
        return Orders.num(q, "answertype") != ANSWER_NONE;
    }

    static double listenPrice(Call c, Map<String, Object> q) {
        if (Orders.money(q, "money") <= 0) return 0;
        return Double.parseDouble(c.catalogue.setting("listenPrice", "1"));
    }

    static boolean listened(State s, int userId, int questionId) {
        return s.count("watches", r -> State.is(r, "userId", userId) && State.is(r, "questionId", questionId)) > 0;
    }

    /** The asker, the writer and who paid to listen may hear the answer without paying. */
    private static boolean mayHear(State s, User user, Map<String, Object> q) {
        return user != null && (Orders.num(q, "userId") == user.id || Orders.num(q, "teacherId") == user.id
                || listened(s, user.id, Orders.num(q, "id")));
    }

    private static int listeners(State s, Map<String, Object> q) {
        int questionId = Orders.num(q, "id");
        return Orders.num(q, "auditCount") + s.count("watches", r -> State.is(r, "questionId", questionId));
    }

    private static String askerName(State s, Map<String, Object> q) {
        if (Orders.num(q, "isAnonymity") == 1) return PlayerApi.ANONYMOUS_NAME;
        return Courses.nickName(s, Orders.num(q, "userId"));
    }

    private static String askerAvatar(State s, Map<String, Object> q) {
        User asker = s.users.get(Orders.num(q, "userId"));
        return Orders.num(q, "isAnonymity") == 1 || asker == null ? PlayerApi.ANONYMOUS_AVATAR : asker.userUrl;
    }

    private static String writerName(Call c, int teacherId) {
        String realname = Courses.realname(c.catalogue, teacherId);
        return realname.isEmpty() ? Courses.nickName(c.state, teacherId) : realname;
    }

    private static String avatar(State s, int userId) {
        User u = s.users.get(userId);
        return u == null ? "" : u.userUrl;
    }

    /** Newest first by the named time, then by id. */
    private static void newestFirst(List<Map<String, Object>> rows, String timeField) {
        Collections.sort(rows, (a, b) -> {
            int t = Long.compare(Courses.millis(Orders.str(b, timeField)), Courses.millis(Orders.str(a, timeField)));
            return t != 0 ? t : Orders.num(b, "id") - Orders.num(a, "id");
        });
    }

    /** ExpertAskTabResult. */
    private static Map<String, Object> meetTypes(Call c) {
        List<Object> data = new ArrayList<>();
        for (JsonObject t : c.catalogue.items("meetTypes")) data.add(Reply.pick(t, "id", "name"));
        return Reply.ok(data);
    }

    /**
     * QuestionResult: answered questions, newest answer first; type 0 all of them, 1 those asked to
     * experts (of field meetType when given); teacherId keeps one writer's. isBugAudit tells whether
     * the viewer (userId) may hear the answer without paying.
     */
    private static Map<String, Object> questions(Call c) {
        User viewer = Courses.viewer(c);
        int type = c.integer("type", LIST_ALL);
        if (type != LIST_ALL && type != LIST_EXPERT) throw new ApiError("参数错误：type");
        int teacherId = c.integer("teacherId", 0);
        if (c.has("teacherId") && Courses.writer(c.catalogue, teacherId) == null) throw new ApiError("专家不存在");
        int meetType = c.integer("meetType", 0);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> q : c.state.table("questions")) {
            if (!paid(q) || !answered(q)) continue;
            if (teacherId > 0 && Orders.num(q, "teacherId") != teacherId) continue;
            if (type == LIST_EXPERT && Orders.num(q, "type") != PlayerApi.QUESTION_TO_EXPERT) continue;
            if (meetType > 0) {
                JsonObject writer = Courses.writer(c.catalogue, Orders.num(q, "teacherId"));
                if (writer == null || Courses.num(writer, "meetType") != meetType) continue;
            }
            rows.add(q);
        }
        newestFirst(rows, "answerTime");
        Page<Map<String, Object>> page = c.page(rows, 10);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> q : page.items) {
            int writerId = Orders.num(q, "teacherId");
            int listeners = listeners(c.state, q);
            data.add(Reply.obj("questionId", q.get("id"), "userUrl", askerAvatar(c.state, q),
                    "nickName", askerName(c.state, q), "money", listenPrice(c, q),
                    "realname", writerName(c, writerId), "content", q.get("content"),
                    "musicurl", q.get("musicurl"), "auditCount", listeners, "hearCount", listeners,
                    "isBugAudit", mayHear(c.state, viewer, q) ? 1 : 0, "answer", q.get("answer"),
                    "answertype", Orders.num(q, "answertype"), "lecturer", writerId));
        }
        return Courses.pageReply(page, data, "totalPage", "totalCount", "currentPage", "count");
    }

    /** WatchQuestionResult: an unpaid listen order (the user's earlier unpaid one is reused). */
    private static Map<String, Object> listen(Call c) {
        User u = c.user();
        Map<String, Object> q = require(c.state, c.integer("questionId", 0));
        if (!paid(q) || !answered(q)) throw new ApiError("该问题尚未回答");
        if (c.integer("auditType", 1) != 1) throw new ApiError("参数错误：auditType");
        if (mayHear(c.state, u, q)) throw new ApiError("您已可以收听该回答，无需旁听");
        double price = listenPrice(c, q);
        if (Math.abs(c.decimal("money", -1) - price) > 0.005) throw new ApiError("旁听价格已变更，请刷新后重试");
        Map<String, Object> order = null;
        for (Map<String, Object> o : c.state.table("orders")) {
            if (State.is(o, "kind", "listen") && State.is(o, "userId", u.id) && State.is(o, "questionId", q.get("id"))
                    && !Orders.paid(o) && Orders.status(o) != Orders.CANCELED && !Boolean.TRUE.equals(o.get("deleted"))) {
                order = o;
            }
        }
        if (order == null) {
            order = Orders.create(c.state, u.id, "listen", new ArrayList<Map<String, Object>>(), price, 0,
                    Reply.obj("questionId", q.get("id"), "teacherId", q.get("teacherId")));
        }
        return Reply.ok("提交成功", Reply.obj("content", q.get("content"), "payLogId", order.get("id"),
                "money", Orders.money(order, "amount")));
    }

    private static void listenPaid(Call c, Map<String, Object> order) {
        Map<String, Object> q = find(c.state, Orders.num(order, "questionId"));
        int userId = Orders.num(order, "userId");
        if (q == null || listened(c.state, userId, Orders.num(q, "id"))) return;
        c.state.insert("watches", Reply.obj("userId", userId, "teacherId", q.get("teacherId"), "askerId", q.get("userId"),
                "questionId", q.get("id"), "money", Orders.money(order, "amount"), "orderId", order.get("id"),
                "inputTime", Orders.now()));
    }

    /** The writer answers a paid question put to them, once: answertype 1 with musicurl, 2 with answer. */
    private static Map<String, Object> answer(Call c) {
        User u = c.user();
        Map<String, Object> q = require(c.state, c.integer("id", 0));
        if (Orders.num(q, "teacherId") != u.id) throw new ApiError("只能回答向您提出的问题");
        if (!paid(q)) throw new ApiError("该问题尚未支付");
        if (answered(q)) throw new ApiError("该问题已回答");
        int type = c.integer("answertype", ANSWER_NONE);
        String answer = "";
        String musicUrl = "";
        if (type == ANSWER_VOICE) {
            musicUrl = c.required("musicurl", "请先录制语音回答");
        } else if (type == ANSWER_TEXT) {
            answer = c.required("answer", "请输入回答内容");
            if (answer.length() > PlayerApi.MAX_TEXT) throw new ApiError("内容不能超过" + PlayerApi.MAX_TEXT + "字");
        } else {
            throw new ApiError("回答类型错误");
        }
        q.put("answertype", type);
        q.put("answer", answer);
        q.put("musicurl", musicUrl);
        q.put("answerTime", Orders.now());
        MessageApi.questionAnswered(c.state, q);
        return Reply.ok("回答成功", null);
    }

    /** AskListResult: paid questions the user asked (type 1) or was asked (type 2), newest first. */
    private static Map<String, Object> myQuestions(Call c) {
        User u = c.user();
        int type = c.integer("type", MINE_ASKED);
        if (type != MINE_ASKED && type != MINE_TO_ME) throw new ApiError("参数错误：type");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> q : c.state.table("questions")) {
            if (paid(q) && Orders.num(q, type == MINE_ASKED ? "userId" : "teacherId") == u.id) rows.add(q);
        }
        newestFirst(rows, "inputDate");
        Page<Map<String, Object>> page = c.page(rows, 10);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> q : page.items) {
            int teacherId = Orders.num(q, "teacherId");
            JsonObject course = Courses.course(c.catalogue, Orders.num(q, "ondemandId"));
            data.add(Reply.obj("id", q.get("id"), "answerType", Orders.num(q, "answertype"),
                    "name", type == MINE_ASKED ? writerName(c, teacherId) : askerName(c.state, q),
                    "ondemandName", course == null ? "" : Courses.text(course, "name"),
                    "picUrl", type == MINE_ASKED ? avatar(c.state, teacherId) : askerAvatar(c.state, q),
                    "content", q.get("content"), "inputDate", q.get("inputDate"),
                    "answerState", answered(q) ? ASKS_STATE_ANSWERED : ASKS_STATE_WAITING,
                    "answer", q.get("answer"), "musicUrl", q.get("musicurl")));
        }
        return Courses.pageReply(page, data, "totalPage", "pageNow");
    }

    /** MyWatchResult: the user's listens (type 1), or others' listens to the user's questions and answers (type 2). */
    private static Map<String, Object> myListens(Call c) {
        User u = c.user();
        int type = c.integer("type", MINE_ASKED);
        if (type != MINE_ASKED && type != MINE_TO_ME) throw new ApiError("参数错误：type");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> w : c.state.table("watches")) {
            boolean mine = Orders.num(w, "userId") == u.id;
            boolean ofMine = !mine && (Orders.num(w, "askerId") == u.id || Orders.num(w, "teacherId") == u.id);
            if (type == MINE_ASKED ? mine : ofMine) rows.add(w);
        }
        newestFirst(rows, "inputTime");
        Page<Map<String, Object>> page = c.page(rows, 10);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> w : page.items) {
            Map<String, Object> q = find(c.state, Orders.num(w, "questionId"));
            if (q == null) continue;
            data.add(Reply.obj("id", w.get("id"), "content", q.get("content"), "answer", q.get("answer"),
                    "answerType", Orders.num(q, "answertype"), "musicUrl", q.get("musicurl"),
                    "userUrl", avatar(c.state, Orders.num(w, type == MINE_ASKED ? "teacherId" : "userId")),
                    "inputTime", w.get("inputTime")));
        }
        return Courses.pageReply(page, data, "totalPage", "pageNow");
    }
}
