// Delivery address endpoints of the API server stand-in (account/address_list, addAddress, defaultAddress, ...).
package com.caldalix.salesandmarket.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Table "addresses": {userId, receiver, phone, province, city, county, detailedAddress, isDefault 0/1}.
 * A user's first address becomes the default; deleting the default passes it to the newest other one.
 */
final class AddressApi {

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    private AddressApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("account/address_list", AddressApi::list);
        routes.put("account/getDefaultAddress", AddressApi::defaultAddress);
        routes.put("account/defaultAddress", AddressApi::setDefault);
        routes.put("account/address_delete", AddressApi::delete);
        routes.put("account/addAddress", AddressApi::save);
    }

    private static List<Map<String, Object>> of(State s, int userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : s.table("addresses")) {
            if (Orders.num(a, "userId") == userId) list.add(a);
        }
        return list;
    }

    private static Map<String, Object> own(Call c, User u, String param) {
        int id = c.integer(param, 0);
        for (Map<String, Object> a : of(c.state, u.id)) {
            if (Orders.num(a, "id") == id) return a;
        }
        throw new ApiError("收货地址不存在");
    }

    /** AddressModel. */
    static Map<String, Object> model(Map<String, Object> a) {
        return Reply.obj("Id", a.get("id"), "receiver", a.get("receiver"), "phone", a.get("phone"),
                "province", a.get("province"), "city", a.get("city"), "county", a.get("county"),
                "detailedAddress", a.get("detailedAddress"), "isDefault", Orders.num(a, "isDefault"));
    }

    /** AddressListResult: the default first, then newest first. */
    private static Map<String, Object> list(Call c) {
        User u = c.user();
        List<Map<String, Object>> data = new ArrayList<>();
        List<Map<String, Object>> rows = of(c.state, u.id);
        for (Map<String, Object> a : rows) {
            if (Orders.num(a, "isDefault") == 1) data.add(model(a));
        }
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (Orders.num(rows.get(i), "isDefault") != 1) data.add(model(rows.get(i)));
        }
        return Reply.ok(data);
    }

    /** DefaultAddressResult: the default address; no data when the user has none. */
    private static Map<String, Object> defaultAddress(Call c) {
        User u = c.user();
        for (Map<String, Object> a : of(c.state, u.id)) {
            if (Orders.num(a, "isDefault") == 1) return Reply.ok(model(a));
        }
        return Reply.ok("暂无默认地址", null);
    }

    private static void makeDefault(State s, int userId, Map<String, Object> chosen) {
        for (Map<String, Object> a : of(s, userId)) a.put("isDefault", a == chosen ? 1 : 0);
    }

    /** type 1 makes the address the default; type 0 stops it being the default. */
    private static Map<String, Object> setDefault(Call c) {
        User u = c.user();
        Map<String, Object> a = own(c, u, "Id");
        if (c.integer("type", 1) == 0) {
            a.put("isDefault", 0);
            return Reply.ok("已取消默认地址", null);
        }
        makeDefault(c.state, u.id, a);
        return Reply.ok("设置成功", null);
    }

    private static Map<String, Object> delete(Call c) {
        User u = c.user();
        Map<String, Object> a = own(c, u, "id");
        c.state.table("addresses").remove(a);
        if (Orders.num(a, "isDefault") == 1) {
            List<Map<String, Object>> rest = of(c.state, u.id);
            if (!rest.isEmpty()) makeDefault(c.state, u.id, rest.get(rest.size() - 1));
        }
        return Reply.ok("删除成功", null);
    }

    /** Adds an address, or edits the one named by Id. */
    private static Map<String, Object> save(Call c) {
        User u = c.user();
        String receiver = c.required("receiver", "请填写收货人");
        String phone = c.required("phone", "请填写手机号");
        if (!PHONE.matcher(phone).matches()) throw new ApiError("手机号格式不正确");
        String province = c.required("province", "请填写省份");
        String city = c.required("city", "请填写城市");
        String detail = c.required("detailedAddress", "请填写详细地址");
        if (receiver.length() > 20) throw new ApiError("收货人姓名过长");
        Map<String, Object> a;
        boolean adding = !c.has("Id") || c.integer("Id", 0) <= 0;
        if (adding) {
            a = new java.util.LinkedHashMap<>();
            a.put("userId", u.id);
        } else {
            a = own(c, u, "Id");
        }
        a.put("receiver", receiver);
        a.put("phone", phone);
        a.put("province", province);
        a.put("city", city);
        a.put("county", c.str("county"));
        a.put("detailedAddress", detail);
        if (adding) {
            a.put("isDefault", 0);
            c.state.insert("addresses", a);
        }
        if (c.integer("isDefault", 0) == 1 || of(c.state, u.id).size() == 1) {
            makeDefault(c.state, u.id, a);
        } else if (Orders.num(a, "isDefault") == 1) {
            a.put("isDefault", 0);
        }
        return Reply.ok(adding ? "添加成功" : "修改成功", null);
    }
}
