// setting/* and version/* endpoints of the API server stand-in.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonObject;

import java.util.Map;

final class SettingApi {

    private SettingApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("setting/getPhoneId", SettingApi::bindPhoneId);
        routes.put("setting/delPhoneId", SettingApi::unbindPhoneId);
        routes.put("version/getLatestVersion", SettingApi::latestVersion);
    }

    /** Binds the push registration id to the user; a device belongs to one user at a time. */
    private static Map<String, Object> bindPhoneId(Call c) {
        User user = c.user();
        String phoneId = c.required("phoneId", "缺少设备标识");
        for (User other : c.state.users.values()) {
            if (phoneId.equals(other.phoneId)) other.phoneId = null;
        }
        user.phoneId = phoneId;
        user.phoneType = c.str("phoneType");
        return Reply.ok("绑定成功", null);
    }

    private static Map<String, Object> unbindPhoneId(Call c) {
        User user = c.user();
        user.phoneId = null;
        user.phoneType = null;
        return Reply.ok("解绑成功", null);
    }

    /**
     * The newest version of the platform type (1 Android). With the client's versionCode, the
     * update is forced when any newer version is marked isForceUpdate.
     */
    private static Map<String, Object> latestVersion(Call c) {
        String type = c.has("type") ? c.str("type") : "1";
        JsonObject latest = null;
        for (JsonObject v : c.catalogue.items("versions")) {
            if (!v.get("type").getAsString().equals(type)) continue;
            if (latest == null || v.get("versionCode").getAsInt() > latest.get("versionCode").getAsInt()) latest = v;
        }
        if (latest == null) throw new ApiError("暂无版本信息");
        boolean force = forced(latest);
        if (c.has("versionCode")) {
            int client = c.integer("versionCode", 0);
            force = false;
            for (JsonObject v : c.catalogue.items("versions")) {
                if (v.get("type").getAsString().equals(type) && v.get("versionCode").getAsInt() > client && forced(v)) {
                    force = true;
                }
            }
        }
        return Reply.ok(Reply.obj("id", latest.get("id").getAsInt(), "packageUrl", latest.get("packageUrl").getAsString(),
                "versionCode", latest.get("versionCode").getAsInt(), "isForceUpdate", force));
    }

    private static boolean forced(JsonObject version) {
        return version.has("isForceUpdate") && version.get("isForceUpdate").getAsBoolean();
    }
}
