// Shop endpoints of the API server stand-in: realThing/goodsType, partList and goodsDetail.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Catalogue "shopCategories" (GoodsTypeModel with children) and "shopProducts" {ondemandId,
 * typeId, name, title, picUrl, imgUrls, introduce, provider, paytype 1 cash / 2 points only,
 * presentPrice, originalPrice, jifen, sales, sort, gifts}. Buying one goes through
 * CourseOrderApi (ondemand/buyOndemand with producttype 1), which prices it with CartApi.line.
 */
final class ShopApi {

    private ShopApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("realThing/goodsType", ShopApi::categories);
        routes.put("realThing/partList", ShopApi::products);
        routes.put("realThing/goodsDetail", ShopApi::detail);
    }

    private static Map<String, Object> categories(Call c) {
        List<JsonObject> data = c.catalogue.items("shopCategories");
        return Reply.ok(data);
    }

    /** A points-only product sorts by its points at pointsPerYuan (default 100). */
    private static double sortPrice(Call c, JsonObject p) {
        if (Products.integer(p, "paytype") == 1) return Products.decimal(p, "presentPrice");
        return Products.integer(p, "jifen") / Double.parseDouble(c.catalogue.setting("pointsPerYuan", "100"));
    }

    /** PartListResult: by category (and its children), keyword, payType 2 for points-only, sort 1 default / 2 price up / 3 price down. */
    private static Map<String, Object> products(Call c) {
        Set<Integer> types = c.has("type") ? Products.categoryAndChildren(c.catalogue, c.integer("type", 0)) : null;
        String search = c.str("search");
        boolean pointsOnly = "2".equals(c.str("payType"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : c.catalogue.items("shopProducts")) {
            if (types != null && !types.contains(Products.integer(p, "typeId"))) continue;
            if (!search.isEmpty() && !Products.text(p, "name").contains(search) && !Products.text(p, "title").contains(search)) {
                continue;
            }
            if (pointsOnly && Products.integer(p, "paytype") != 2) continue;
            list.add(p);
        }
        Comparator<JsonObject> byDefault = Comparator.<JsonObject>comparingInt(p -> Products.integer(p, "sort"))
                .thenComparingInt(p -> Products.integer(p, "ondemandId"));
        switch (c.str("sort")) {
            case "2":
                list.sort(Comparator.<JsonObject>comparingDouble(p -> sortPrice(c, p)).thenComparing(byDefault));
                break;
            case "3":
                list.sort(Comparator.<JsonObject>comparingDouble(p -> -sortPrice(c, p)).thenComparing(byDefault));
                break;
            default:
                list.sort(byDefault);
                break;
        }
        List<Map<String, Object>> models = new ArrayList<>();
        for (JsonObject p : list) {
            models.add(Reply.obj("name", Products.text(p, "name"), "ondemandId", Products.integer(p, "ondemandId"),
                    "studentNum", Products.sales(c.state, "shop", p, "sales"), "picUrl", Products.text(p, "picUrl"),
                    "paytype", Products.integer(p, "paytype"), "presentPrice", Products.decimal(p, "presentPrice"),
                    "jifen", Products.integer(p, "jifen"), "provider", Products.text(p, "provider")));
        }
        return c.page(models, 10).reply("totalPage");
    }

    /** GoodsDetailResult. */
    private static Map<String, Object> detail(Call c) {
        JsonObject p = Products.shopProductOrFail(c.catalogue, c.integer("ondemandId", 0));
        List<String> imgs = new ArrayList<>();
        if (p.has("imgUrls")) {
            for (JsonElement e : p.getAsJsonArray("imgUrls")) imgs.add(e.getAsString());
        }
        return Reply.ok(Reply.obj("title", Products.text(p, "title"), "picUrl", Products.text(p, "picUrl"),
                "introduce", Products.text(p, "introduce"), "name", Products.text(p, "name"),
                "provider", Products.text(p, "provider"), "studentNum", Products.sales(c.state, "shop", p, "sales"),
                "paytype", Products.integer(p, "paytype"), "presentPrice", Products.decimal(p, "presentPrice"),
                "jifen", Products.integer(p, "jifen"), "imgUrls", imgs));
    }
}
