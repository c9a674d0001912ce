// One request to the API server stand-in: its parameters, uploads and the shared state, with checks.
package com.caldalix.salesandmarket.stub;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class Call {

    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    static final class Upload {
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, Upload> files;
    final State state;
    final Catalogue catalogue;

    Call(String path, List<String[]> pairs, Map<String, Upload> files, State state, Catalogue catalogue) {
        this.path = path;
        for (String[] p : pairs) params.put(p[0], p[1]);
        this.files = files;
        this.state = state;
        this.catalogue = catalogue;
    }

    boolean has(String name) {
        String v = params.get(name);
        return v != null && !v.trim().isEmpty();
    }

    /** The parameter, trimmed; "" when absent. */
    String str(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** The parameter as sent (not trimmed), for passwords. */
    String raw(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    String required(String name, String msgWhenMissing) {
        if (!has(name)) throw new ApiError(msgWhenMissing);
        return str(name);
    }

    int integer(String name, int def) {
        if (!has(name)) return def;
        try {
            return Integer.parseInt(str(name));
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误：" + name);
        }
    }

    double decimal(String name, double def) {
        if (!has(name)) return def;
        try {
            return Double.parseDouble(str(name));
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误：" + name);
        }
    }

    String phone(String name) {
        String phone = required(name, "请输入手机号");
        if (!PHONE.matcher(phone).matches()) throw new ApiError("手机号格式不正确");
        return phone;
    }

    /** The user named by the userId parameter; refuses a missing or unknown one. */
    User user() {
        return userBy("userId");
    }

    User userBy(String name) {
        int id = integer(name, 0);
        if (id <= 0) throw new ApiError("请先登录");
        User u = state.users.get(id);
        if (u == null) throw new ApiError("用户不存在");
        return u;
    }

    /** Page pageNow (or page) of pageSize items, 1-based, from the parameters. */
    <T> Page<T> page(List<T> all, int defaultSize) {
        int now = integer(has("pageNow") ? "pageNow" : "page", 1);
        int size = integer("pageSize", defaultSize);
        return new Page<>(all, now, size);
    }
}
