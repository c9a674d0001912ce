// Periodicals, e-books and shop products of the API server stand-in's catalogue, with what a user owns of them.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Catalogue lists: "magazines" holds single issues (sumType 0, one pubId) and packages (sumType
 * 1 上半年, 2 下半年, 3 全年, 4 双刊, "issues" = their pubIds); "ebookDocs" the e-version articles
 * of an issue (PublicationID = pubId); "shopProducts" and "shopCategories" the shop. Product types
 * follow the app: 1 shop product, 2 paper periodical, 4 on-demand course, 8 live course, 16 e-book.
 */
final class Products {

    static final int SHOP = 1;
    static final int PAPER = 2;
    static final int COURSE = 4;
    static final int LIVE = 8;
    static final int EBOOK = 16;

    private Products() {
    }

    static JsonObject magazine(Catalogue c, int id) {
        return c.find("magazines", "id", String.valueOf(id));
    }

    static JsonObject magazineOrFail(Catalogue c, int id) {
        JsonObject m = magazine(c, id);
        if (m == null) throw new ApiError("期刊不存在");
        return m;
    }

    static boolean isPackage(JsonObject magazine) {
        return integer(magazine, "sumType") > 0;
    }

    /** The pubIds a periodical product covers: its own for an issue, its issues' for a package. */
    static List<Integer> pubIds(JsonObject magazine) {
        List<Integer> ids = new ArrayList<>();
        if (magazine.has("issues")) {
            for (JsonElement e : magazine.getAsJsonArray("issues")) ids.add(e.getAsInt());
        } else if (magazine.has("pubId")) {
            ids.add(magazine.get("pubId").getAsInt());
        }
        return ids;
    }

    static String pubIdText(JsonObject magazine) {
        StringBuilder sb = new StringBuilder();
        for (int id : pubIds(magazine)) {
            if (sb.length() > 0) sb.append(',');
            sb.append(id);
        }
        return sb.toString();
    }

    /** The single issue with this pubId, or null. */
    static JsonObject issue(Catalogue c, int pubId) {
        for (JsonObject m : c.items("magazines")) {
            if (!isPackage(m) && m.has("pubId") && m.get("pubId").getAsInt() == pubId) return m;
        }
        return null;
    }

    /** Packages that contain this issue, for the detail page's package choice. */
    static List<JsonObject> packagesOf(Catalogue c, int pubId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : c.items("magazines")) {
            if (isPackage(m) && pubIds(m).contains(pubId)) list.add(m);
        }
        return list;
    }

    /** The app's subType for a periodical product: 1 单期, 2 上半年, 3 下半年, 4 全年 or 双刊. */
    static int subType(JsonObject magazine) {
        switch (integer(magazine, "sumType")) {
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
            case 4:
                return 4;
            default:
                return 1;
        }
    }

    static String issueLabel(JsonObject issue) {
        return issue.get("year").getAsInt() + "年第" + issue.get("issue").getAsInt() + "期";
    }

    /** "2026年第1期" for an issue, "2026年上半年（第1-6期）" style for a package. */
    static String termLabel(Catalogue c, JsonObject magazine) {
        if (!isPackage(magazine)) return issueLabel(magazine);
        List<Integer> ids = pubIds(magazine);
        JsonObject first = ids.isEmpty() ? null : issue(c, ids.get(0));
        JsonObject last = ids.isEmpty() ? null : issue(c, ids.get(ids.size() - 1));
        String range = first == null || last == null ? ""
                : "（第" + first.get("issue").getAsInt() + "-" + last.get("issue").getAsInt() + "期）";
        return magazine.get("year").getAsInt() + "年" + packageName(magazine) + range;
    }

    static String packageName(JsonObject magazine) {
        switch (integer(magazine, "sumType")) {
            case 1:
                return "上半年";
            case 2:
                return "下半年";
            case 3:
                return "全年";
            case 4:
                return "双刊";
            default:
                return "单期";
        }
    }

    static boolean sellsPaper(JsonObject magazine) {
        return integer(magazine, "isSalePaper") > 0;
    }

    static boolean sellsEbook(JsonObject magazine) {
        return integer(magazine, "isSaleEbook") > 0;
    }

    static JsonObject shopProduct(Catalogue c, int id) {
        return c.find("shopProducts", "ondemandId", String.valueOf(id));
    }

    static JsonObject shopProductOrFail(Catalogue c, int id) {
        JsonObject p = shopProduct(c, id);
        if (p == null) throw new ApiError("商品不存在");
        return p;
    }

    static JsonObject course(Catalogue c, int id) {
        return c.find("courses", "ondemandId", String.valueOf(id));
    }

    static JsonObject doc(Catalogue c, int docId) {
        return c.find("ebookDocs", "DocID", String.valueOf(docId));
    }

    /** Sales in the catalogue plus those sold while the server runs (table "sales" {kind, productId, count}). */
    static int sales(State s, String kind, JsonObject item, String field) {
        int id = integer(item, kind.equals("shop") ? "ondemandId" : "id");
        int n = integer(item, field);
        for (Map<String, Object> r : s.table("sales")) {
            if (State.is(r, "kind", kind) && State.is(r, "productId", id)) n += Orders.num(r, "count");
        }
        return n;
    }

    /** The pubIds of a product type (2 paper, 16 e-book) the user has paid for, through issues or packages. */
    static Set<Integer> ownedIssues(State s, Catalogue c, int userId, int productType) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Map<String, Object> row : s.table("bought")) {
            if (!State.is(row, "userId", userId) || !State.is(row, "productType", productType)) continue;
            JsonObject m = magazine(c, Integer.parseInt(String.valueOf(row.get("productId"))));
            if (m != null) ids.addAll(pubIds(m));
        }
        return ids;
    }

    static boolean owns(State s, int userId, int productType, int productId) {
        for (Map<String, Object> row : s.table("bought")) {
            if (State.is(row, "userId", userId) && State.is(row, "productType", productType)
                    && State.is(row, "productId", productId)) return true;
        }
        return false;
    }

    /** 0 nothing, 1 e-version, 2 paper, 3 both, as MagazinesByIdModel.isbuy reads it. */
    static int ownership(Set<Integer> ebook, Set<Integer> paper, List<Integer> pubIds) {
        boolean e = !pubIds.isEmpty() && ebook.containsAll(pubIds);
        boolean p = !pubIds.isEmpty() && paper.containsAll(pubIds);
        return (e ? 1 : 0) + (p ? 2 : 0);
    }

    /** Categories whose products a shop category id covers: itself and its children. */
    static Set<Integer> categoryAndChildren(Catalogue c, int id) {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(id);
        for (JsonObject parent : c.items("shopCategories")) {
            boolean isParent = parent.get("id").getAsInt() == id;
            JsonArray children = parent.has("children") ? parent.getAsJsonArray("children") : new JsonArray();
            for (JsonElement child : children) {
                if (isParent) ids.add(child.getAsJsonObject().get("id").getAsInt());
            }
        }
        return ids;
    }

    static int integer(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double decimal(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
