// Answer builders of the API server stand-in: {"result":1|0,"msg":...,"data":...}.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class Reply {

    /** Key of an answer that is a file (a picture the app loads straight from an /api/ URL), see file(). */
    static final String FILE = "__file";
    /** Key of an answer whose "/files/" paths stay relative, for apps that put their own host before them. */
    static final String RELATIVE = "__relative";

    private Reply() {
    }

    static Map<String, Object> file(String contentType, byte[] bytes) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(FILE, new Call.Upload("", contentType, bytes));
        return m;
    }

    static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", 1);
        m.put("msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    static Map<String, Object> ok(Object data) {
        return ok("成功", data);
    }

    static Map<String, Object> fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", 0);
        m.put("msg", msg);
        return m;
    }

    /** obj("k1", v1, "k2", v2, ...) as an ordered map. */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The named fields of a catalogue item (those it has), in the given order. */
    static JsonObject pick(JsonObject item, String... fields) {
        JsonObject o = new JsonObject();
        for (String f : fields) {
            JsonElement v = item.get(f);
            if (v != null) o.add(f, v);
        }
        return o;
    }
}
