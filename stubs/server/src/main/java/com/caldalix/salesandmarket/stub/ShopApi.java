// Shop endpoints of the API server stand-in (realThing/*) and the shop side of the shared buy-now calls.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Catalogue "shopCategories" (GoodsTypeModel with children) and "shopProducts" {ondemandId,
 * typeId, name, title, picUrl, imgUrls, introduce, provider, paytype 1 cash / 2 points only,
 * presentPrice, originalPrice, jifen, sales, sort, gifts}. ConfirmProductOrderActivity buys a shop
 * product through the course calls ondemand/buyOndemand and ondemand/getPostageByOndemand with
 * producttype 1, and order/isHasMaizeng with productType 5: this class answers those and hands the
 * other product types to the endpoint registered before it (so ShopApi registers after CourseOrderApi).
 */
final class ShopApi {

    /** The goods type ConfirmProductOrderActivity sends to order/isHasMaizeng for a shop product. */
    static final int GOODS_SHOP = 5;

    private ShopApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("realThing/goodsType", ShopApi::categories);
        routes.put("realThing/partList", ShopApi::products);
        routes.put("realThing/goodsDetail", ShopApi::detail);
        shared(routes, "ondemand/buyOndemand", c -> c.integer("producttype", 0) == Products.SHOP, ShopApi::buy);
        shared(routes, "ondemand/getPostageByOndemand", c -> c.integer("producttype", 0) == Products.SHOP, ShopApi::postage);
        shared(routes, "order/isHasMaizeng", c -> c.integer("productType", 0) == GOODS_SHOP, ShopApi::gifts);
    }

    /** Answers the calls it owns and passes the others to the endpoint already at that path (CourseOrderApi's). */
    private static void shared(Map<String, Endpoint> routes, String path, Predicate<Call> mine, Endpoint endpoint) {
        Endpoint other = routes.get(path);
        routes.put(path, c -> {
            if (mine.test(c)) return endpoint.handle(c);
            if (other == null) throw new ApiError("商品类型错误");
            return other.handle(c);
        });
    }

    private static Map<String, Object> categories(Call c) {
        return Reply.ok(c.catalogue.items("shopCategories"));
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

    /** IsHasMaizengResult for a shop product: its "gifts" (MaizengModel) from the catalogue. */
    private static Map<String, Object> gifts(Call c) {
        JsonObject p = Products.shopProductOrFail(c.catalogue, c.integer("productId", 0));
        List<Object> gifts = new ArrayList<>();
        if (p.has("gifts")) {
            for (JsonElement g : p.getAsJsonArray("gifts")) gifts.add(g);
        }
        return Reply.ok(gifts);
    }

    /** Cash (0) when the product sells for cash, else points (1). */
    private static int paytypeOf(JsonObject p) {
        return Products.integer(p, "paytype") == 1 ? 0 : 1;
    }

    /** GetPostageByOndemandResponse for a shop product. */
    private static Map<String, Object> postage(Call c) {
        User u = c.user();
        int count = Math.max(1, c.integer("count", 1));
        JsonObject p = Products.shopProductOrFail(c.catalogue, c.integer("productId", 0));
        List<Map<String, Object>> lines = new ArrayList<>();
        lines.add(CartApi.line(c.catalogue, Products.SHOP, Products.integer(p, "ondemandId"), paytypeOf(p), count));
        return Reply.ok(CartApi.postageOf(c.catalogue, lines, CartApi.address(c, u, "addressId")));
    }

    /**
     * SubscribeResult for a shop product: paytype 0 cash, 1 points. An order with nothing left to pay
     * is paid at once and answers paylogId "0", which PayActivity takes as "bought".
     */
    private static Map<String, Object> buy(Call c) {
        User u = c.user();
        JsonObject p = Products.shopProductOrFail(c.catalogue, c.integer("productId", 0));
        int paytype = c.integer("paytype", 0) == 1 ? 1 : 0;
        int count = c.integer("count", 1);
        if (count > 99) throw new ApiError("购买数量不能超过99");
        Map<String, Object> line = CartApi.line(c.catalogue, Products.SHOP, Products.integer(p, "ondemandId"), paytype, count);
        List<Map<String, Object>> lines = new ArrayList<>();
        lines.add(line);
        Map<String, Object> address = CartApi.address(c, u, "addressId");
        if (address == null) throw new ApiError("请选择收货地址");
        double cash = paytype == CourseOrderApi.PAY_CASH ? Orders.money(line, "unitCash") * count : 0;
        int points = paytype == CourseOrderApi.PAY_POINTS ? Orders.num(line, "unitPoints") * count : 0;
        if (points > u.accountJF) throw new ApiError("积分不足");
        int couponId = paytype == CourseOrderApi.PAY_CASH ? c.integer("couponId", 0) : 0;
        int voucherId = paytype == CourseOrderApi.PAY_CASH ? c.integer("voucherId", 0) : 0;
        double coupon = couponId > 0 ? Wallet.couponDiscount(c.state, u.id, couponId, lines) : 0;
        double voucher = voucherId > 0 ? Math.min(Wallet.voucherDiscount(c.state, u.id, voucherId, lines), Math.max(0, cash - coupon)) : 0;
        double postage = CartApi.postageOf(c.catalogue, lines, address);
        double amount = Orders.round(Math.max(0, cash - coupon - voucher) + postage);
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(CartApi.orderItem(c.state, line));
        Map<String, Object> extra = Orders.addressSnapshot(address);
        extra.put("postage", postage);
        extra.put("totalprice", Orders.round(cash + postage));
        extra.put("remark", c.str("remark"));
        if (couponId > 0) {
            extra.put("couponId", couponId);
            extra.put("couponPrice", Orders.round(coupon));
            extra.put("couponName", Orders.str(Wallet.own(c.state, "coupons", u.id, couponId, "优惠券"), "name"));
        }
        if (voucherId > 0) {
            extra.put("voucherId", voucherId);
            extra.put("voucherPrice", Orders.round(voucher));
            extra.put("voucherName", Orders.str(Wallet.own(c.state, "vouchers", u.id, voucherId, "代金券"), "name"));
        }
        Map<String, Object> order = Orders.create(c.state, u.id, "shop", items, amount, points, extra);
        if (couponId > 0) Wallet.setUsed(c.state, "coupons", couponId, true);
        if (voucherId > 0) Wallet.setUsed(c.state, "vouchers", voucherId, true);
        String paylogId = String.valueOf(order.get("id"));
        String msg = "下单成功";
        if (amount <= 0) {
            Orders.settle(c, order, points > 0 ? "积分兑换" : "无需支付", false);
            paylogId = "0";
            msg = points > 0 ? "兑换成功" : "购买成功";
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("isSum", 0);
        data.put("paylogId", paylogId);
        data.put("success", true);
        data.put("presentPrice", Orders.money(line, "unitCash"));
        data.put("name", Products.text(p, "name"));
        data.put("totalPrice", amount);
        data.put("originalPrice", Orders.money(line, "price"));
        data.put("picUrl", Products.text(p, "picUrl"));
        return Reply.ok(msg, data);
    }
}
