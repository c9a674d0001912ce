// Periodical and e-book endpoints of the API server stand-in, with favourites and writer follows (account/addCollect).
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Periodical products come from Products. Favourites are rows of table "favorites" {userId,
 * dataId, dataType 1 = periodical, favoriteType, addTime}; following a writer (addCollect with
 * dataType 5) is a row of table "follows" {userId, teacherId, addTime}.
 * <p>
 * MagazineModel.status and PeriodicalDetailModel.status are sent as 1 when the e-version is sold,
 * else 0, because the app reads status &gt; 0 as "has an e-version"; sumType is 0 for a single issue
 * and 1-4 for a package, because the app reads anything but "0" as a collection.
 */
final class PeriodicalApi {

    static final int DATA_PERIODICAL = 1;
    static final int DATA_WRITER = 5;

    private PeriodicalApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("product/getYears", PeriodicalApi::years);
        routes.put("product/getMoreMagazines", PeriodicalApi::byYear);
        routes.put("product/choiceMagazines", PeriodicalApi::choice);
        routes.put("product/getMagazinesContent", PeriodicalApi::detail);
        routes.put("product/getMagazinesById", PeriodicalApi::issuesOf);
        routes.put("product/getEbookByPubId", PeriodicalApi::articles);
        routes.put("product/getEbookByDocId", PeriodicalApi::article);
        routes.put("order/getEbookListById", PeriodicalApi::boughtEbooks);
        routes.put("account/addCollect", PeriodicalApi::addFavorite);
        routes.put("account/cancelCollect", PeriodicalApi::cancelFavorite);
        routes.put("account/favoriteList", PeriodicalApi::favorites);
    }

    /** The signed-in user of the userId parameter, or null for a guest. */
    private static User viewer(Call c) {
        int id = c.integer("userId", 0);
        return id > 0 ? c.state.users.get(id) : null;
    }

    private static Set<Integer> owned(Call c, User u, int type) {
        return u == null ? new HashSet<Integer>() : Products.ownedIssues(c.state, c.catalogue, u.id, type);
    }

    private static Map<String, Object> years(Call c) {
        Set<Integer> years = new TreeSet<>(Collections.<Integer>reverseOrder());
        for (JsonObject m : c.catalogue.items("magazines")) years.add(Products.integer(m, "year"));
        List<String> data = new ArrayList<>();
        for (int y : years) data.add(String.valueOf(y));
        return Reply.ok(data);
    }

    /** MagazineModel; isbuy is 1 when the user owns the e-version of every issue it covers. */
    private static Map<String, Object> listModel(Call c, JsonObject m, Set<Integer> ebooks) {
        List<Integer> pubs = Products.pubIds(m);
        double price = Products.sellsPaper(m) ? Products.decimal(m, "paperPrice") : Products.decimal(m, "ebookPrice");
        return Reply.obj("id", Products.integer(m, "id"), "name", Products.text(m, "name"),
                "picture", Products.text(m, "picture"), "pname", Products.text(m, "pname"),
                "period", pubs.isEmpty() ? 0 : pubs.get(0), "year", Products.integer(m, "year"),
                "sales", Products.sales(c.state, "magazine", m, "sales"), "paperPrice", price,
                "status", Products.sellsEbook(m) ? 1 : 0, "sumType", String.valueOf(Products.integer(m, "sumType")),
                "isbuy", !pubs.isEmpty() && ebooks.containsAll(pubs) ? 1 : 0);
    }

    private static Comparator<JsonObject> order(Call c, String by, boolean asc) {
        Comparator<JsonObject> cmp;
        switch (by) {
            case "sales":
                cmp = Comparator.comparingInt(m -> Products.sales(c.state, "magazine", m, "sales"));
                break;
            case "hits":
                cmp = Comparator.comparingInt(m -> Products.integer(m, "hits"));
                break;
            default:
                cmp = Comparator.comparing(m -> Products.text(m, "releaseTime"));
                break;
        }
        cmp = cmp.thenComparingInt(m -> Products.integer(m, "id"));
        return asc ? cmp : cmp.reversed();
    }

    private static Map<String, Object> listReply(Call c, List<JsonObject> list) {
        User u = viewer(c);
        Set<Integer> ebooks = owned(c, u, Products.EBOOK);
        List<Map<String, Object>> models = new ArrayList<>();
        for (JsonObject m : list) models.add(listModel(c, m, ebooks));
        return c.page(models, 12).reply("totalCount", "totalPage", "currentPage");
    }

    /** MagazineResult of one year (type); paixu 1 time, 2 popularity, 3 sales; sort ASC or DESC; isTop 1 for featured only. */
    private static Map<String, Object> byYear(Call c) {
        String year = c.str("type");
        boolean top = c.integer("isTop", 0) == 1;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : c.catalogue.items("magazines")) {
            if (!year.isEmpty() && !String.valueOf(Products.integer(m, "year")).equals(year)) continue;
            if (top && Products.integer(m, "isTop") != 1) continue;
            list.add(m);
        }
        int paixu = c.integer("paixu", 1);
        list.sort(order(c, paixu == 3 ? "sales" : paixu == 2 ? "hits" : "time", "ASC".equalsIgnoreCase(c.str("sort"))));
        return listReply(c, list);
    }

    /** MagazineResult of the selected periodicals: orderType 0 newest first, 1 best-selling first; searchName filters by name. */
    private static Map<String, Object> choice(Call c) {
        boolean top = c.integer("isTop", 0) == 1;
        String search = c.str("searchName");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : c.catalogue.items("magazines")) {
            if (top && Products.integer(m, "isTop") != 1) continue;
            if (!search.isEmpty() && !Products.text(m, "name").contains(search) && !Products.text(m, "pname").contains(search)) {
                continue;
            }
            list.add(m);
        }
        list.sort(order(c, c.integer("orderType", 0) == 1 ? "sales" : "time", false));
        return listReply(c, list);
    }

    private static boolean favorite(State s, int userId, int dataType, int dataId) {
        return s.count("favorites", r -> State.is(r, "userId", userId) && State.is(r, "dataType", dataType)
                && State.is(r, "dataId", dataId)) > 0;
    }

    /** CollectionModel: a package the issue is sold in. */
    private static Map<String, Object> packageModel(JsonObject p) {
        return Reply.obj("id", Products.integer(p, "id"), "picture", Products.text(p, "picture"),
                "name", Products.text(p, "name"), "desc", Products.pubIdText(p),
                "paperPrice", Products.decimal(p, "paperPrice"), "ebookPrice", Products.decimal(p, "ebookPrice"),
                "ebook", Products.sellsEbook(p) ? 1 : 0, "sumType", Products.integer(p, "sumType"),
                "isSalePaper", Products.sellsPaper(p) ? 1 : 0);
    }

    /** PeriodicalDetailModel; for a single issue bookList offers the packages that hold it. */
    private static Map<String, Object> detail(Call c) {
        JsonObject m = Products.magazineOrFail(c.catalogue, c.integer("id", 0));
        User u = viewer(c);
        List<Integer> pubs = Products.pubIds(m);
        boolean pkg = Products.isPackage(m);
        List<Map<String, Object>> books = new ArrayList<>();
        if (!pkg && !pubs.isEmpty()) {
            for (JsonObject p : Products.packagesOf(c.catalogue, pubs.get(0))) books.add(packageModel(p));
        }
        List<Map<String, Object>> buySend = new ArrayList<>();
        if (m.has("buySend")) {
            JsonObject b = m.getAsJsonObject("buySend");
            buySend.add(Reply.obj("startTime", b.has("startTime") ? b.get("startTime").getAsLong() : 0L,
                    "endTime", b.has("endTime") ? b.get("endTime").getAsLong() : 0L,
                    "remark", Products.text(b, "remark"), "name", Products.text(b, "name"),
                    "isFree", Products.integer(b, "isFree"), "id", Products.integer(b, "id")));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", Products.integer(m, "id"));
        d.put("picture", Products.text(m, "picture"));
        d.put("name", Products.text(m, "name"));
        d.put("sumType", Products.integer(m, "sumType"));
        d.put("describes", Products.text(m, "describes"));
        d.put("desc", Products.pubIdText(m));
        d.put("status", Products.sellsEbook(m) ? 1 : 0);
        d.put("stock", Products.integer(m, "stock"));
        d.put("sales", Products.sales(c.state, "magazine", m, "sales"));
        d.put("paperPrice", Products.decimal(m, "paperPrice"));
        d.put("ebookjifen", Products.integer(m, "ebookjifen"));
        d.put("jifen", Products.integer(m, "jifen"));
        d.put("ebookPrice", Products.decimal(m, "ebookPrice"));
        d.put("favorite", u != null && favorite(c.state, u.id, DATA_PERIODICAL, Products.integer(m, "id")) ? 1 : 0);
        d.put("isbuy", Products.ownership(owned(c, u, Products.EBOOK), owned(c, u, Products.PAPER), pubs));
        d.put("paytype", 1);
        d.put("isBuySend", buySend.isEmpty() ? 0 : 1);
        d.put("period", pkg ? pubs.size() : (pubs.isEmpty() ? 0 : pubs.get(0)));
        d.put("isSaleEbook", Products.sellsEbook(m) ? 1 : 0);
        d.put("isSalePaper", Products.sellsPaper(m) ? 1 : 0);
        d.put("yuanPaperPrice", Products.decimal(m, "yuanPaperPrice"));
        d.put("yuanEbookPrice", Products.decimal(m, "yuanEbookPrice"));
        d.put("buySendList", buySend);
        d.put("bookList", books);
        return Reply.ok(d);
    }

    /** GetMagazinesByIdResponse: the issues of a package (or the issue itself). */
    private static Map<String, Object> issuesOf(Call c) {
        JsonObject m = Products.magazineOrFail(c.catalogue, c.integer("id", 0));
        User u = viewer(c);
        Set<Integer> ebooks = owned(c, u, Products.EBOOK);
        Set<Integer> paper = owned(c, u, Products.PAPER);
        List<Map<String, Object>> data = new ArrayList<>();
        for (int pub : Products.pubIds(m)) {
            JsonObject issue = Products.issue(c.catalogue, pub);
            if (issue == null) continue;
            boolean released = issue.has("released") && issue.get("released").getAsBoolean();
            List<Integer> one = Collections.singletonList(pub);
            data.add(Reply.obj("name", Products.text(issue, "name"), "picture", Products.text(issue, "picture"),
                    "pictureUrl", Products.text(issue, "picture"), "publishId", pub,
                    "publishName", Products.issueLabel(issue), "year", Products.integer(issue, "year"),
                    "paperPrice", Products.decimal(issue, "paperPrice"),
                    "sales", Products.sales(c.state, "magazine", issue, "sales"), "status", released ? 3 : 1,
                    "ebookPrice", Products.decimal(issue, "ebookPrice"), "id", Products.integer(issue, "id"),
                    "pname", Products.text(issue, "pname"), "isTop", 0,
                    "isbuy", Products.ownership(ebooks, paper, one)));
        }
        return Reply.ok(data);
    }

    /** GetEBookByPubIdResponse: the e-version's articles of one issue. */
    private static Map<String, Object> articles(Call c) {
        int pubId = c.integer("pubId", 0);
        JsonObject issue = Products.issue(c.catalogue, pubId);
        if (issue == null) throw new ApiError("期刊不存在");
        if (!Products.sellsEbook(issue)) throw new ApiError("该期刊暂无电子版");
        List<Map<String, Object>> data = new ArrayList<>();
        for (JsonObject d : c.catalogue.items("ebookDocs")) {
            if (Products.integer(d, "PublicationID") != pubId) continue;
            data.add(Reply.obj("MainText", Products.text(d, "MainText"), "SubText", Products.text(d, "SubText"),
                    "ColumnID", Products.integer(d, "ColumnID"), "DocID", Products.integer(d, "DocID"),
                    "CategoryID", Products.integer(d, "CategoryID"), "Title", Products.text(d, "Title"),
                    "Author", Products.text(d, "Author"), "url", Products.text(d, "FinalPic")));
        }
        return Reply.ok(data);
    }

    /** EBookContentDetailResult. The app sends no user, so status is 2 for a free page and 1 otherwise. */
    private static Map<String, Object> article(Call c) {
        JsonObject d = Products.doc(c.catalogue, c.integer("DocID", 0));
        if (d == null) throw new ApiError("文章不存在");
        JsonObject issue = Products.issue(c.catalogue, Products.integer(d, "PublicationID"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("DocID", Products.integer(d, "DocID"));
        for (String f : new String[]{"Title", "Subtitle", "RecPoint", "Author"}) m.put(f, Products.text(d, f));
        m.put("PublicationID", Products.integer(d, "PublicationID"));
        m.put("IssueOfPublication", issue == null ? 0 : Products.integer(issue, "issue"));
        m.put("status", Products.integer(d, "free") > 0 ? 2 : 1);
        m.put("CatID", Products.integer(d, "CatID"));
        for (String f : new String[]{"FinalPic", "MainText", "SubText", "FileID", "LeadTitle"}) m.put(f, Products.text(d, f));
        return Reply.ok(m);
    }

    /** AlbumEBookResult: the issues of a bought e-book package line (itemId = its order item). */
    private static Map<String, Object> boughtEbooks(Call c) {
        int itemId = c.integer("itemId", 0);
        Map<String, Object> item = null;
        for (Map<String, Object> r : c.state.table("orderItems")) {
            if (Orders.num(r, "id") == itemId) item = r;
        }
        if (item == null || Orders.num(item, "producttypes") != Products.EBOOK) throw new ApiError("电子书不存在");
        Map<String, Object> order = Orders.find(c.state, Orders.num(item, "orderId"));
        if (order == null || !Orders.paid(order)) throw new ApiError("该电子书尚未购买");
        List<Map<String, Object>> data = new ArrayList<>();
        for (String pub : Orders.str(item, "desc").split(",")) {
            if (pub.trim().isEmpty()) continue;
            JsonObject issue = Products.issue(c.catalogue, Integer.parseInt(pub.trim()));
            if (issue == null) continue;
            data.add(Reply.obj("id", Integer.parseInt(pub.trim()), "productpic", Products.text(issue, "picture"),
                    "name", Products.text(issue, "name"), "year", Products.integer(issue, "year"),
                    "describes", Products.issueLabel(issue)));
        }
        return Reply.ok(data);
    }

    private static Map<String, Object> addFavorite(Call c) {
        User u = c.user();
        int dataType = c.integer("dataType", 0);
        int dataId = c.integer("dataId", 0);
        if (dataType == DATA_WRITER) {
            User writer = c.state.users.get(dataId);
            if (writer == null || writer.userType != 2) throw new ApiError("专家不存在");
            if (writer.id == u.id) throw new ApiError("不能关注自己");
            if (c.state.count("follows", r -> State.is(r, "userId", u.id) && State.is(r, "teacherId", dataId)) > 0) {
                throw new ApiError("您已关注该专家");
            }
            c.state.insert("follows", Reply.obj("userId", u.id, "teacherId", dataId, "addTime", Orders.now()));
            return Reply.ok("关注成功", null);
        }
        if (dataType != DATA_PERIODICAL) throw new ApiError("不支持的收藏类型");
        Products.magazineOrFail(c.catalogue, dataId);
        if (favorite(c.state, u.id, dataType, dataId)) throw new ApiError("您已收藏该期刊");
        c.state.insert("favorites", Reply.obj("userId", u.id, "dataId", dataId, "dataType", dataType,
                "favoriteType", c.integer("favoriteType", 1), "addTime", Orders.now()));
        return Reply.ok("收藏成功", null);
    }

    private static Map<String, Object> cancelFavorite(Call c) {
        User u = c.user();
        int dataType = c.integer("dataType", 0);
        int dataId = c.integer("dataId", 0);
        if (dataType == DATA_WRITER) {
            boolean removed = c.state.table("follows").removeIf(r -> State.is(r, "userId", u.id) && State.is(r, "teacherId", dataId));
            if (!removed) throw new ApiError("您尚未关注该专家");
            return Reply.ok("已取消关注", null);
        }
        if (dataType != DATA_PERIODICAL) throw new ApiError("不支持的收藏类型");
        boolean removed = c.state.table("favorites").removeIf(r -> State.is(r, "userId", u.id)
                && State.is(r, "dataType", dataType) && State.is(r, "dataId", dataId));
        if (!removed) throw new ApiError("您尚未收藏该期刊");
        return Reply.ok("已取消收藏", null);
    }

    /** FavoriteResult: favourite periodicals, newest first. */
    private static Map<String, Object> favorites(Call c) {
        User u = c.user();
        int dataType = c.integer("dataType", DATA_PERIODICAL);
        List<Map<String, Object>> rows = new ArrayList<>(c.state.table("favorites"));
        Collections.reverse(rows);
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            if (Orders.num(r, "userId") != u.id || Orders.num(r, "dataType") != dataType) continue;
            JsonObject m = Products.magazine(c.catalogue, Orders.num(r, "dataId"));
            if (m == null) continue;
            data.add(Reply.obj("id", Products.integer(m, "id"), "year", Products.integer(m, "year"),
                    "favoriteId", r.get("id"), "picture", Products.text(m, "picture"),
                    "bookName", Products.text(m, "name"), "describes", Products.termLabel(c.catalogue, m)));
        }
        return c.page(data, 10).reply("totalPage", "pageNow");
    }
}
