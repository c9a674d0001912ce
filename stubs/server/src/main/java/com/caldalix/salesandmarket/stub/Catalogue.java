// The API server stand-in's content (courses, periodicals, news, versions, ...), loaded from a JSON file.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Catalogue {

    private final JsonObject mRoot;

    private Catalogue(JsonObject root) {
        mRoot = root;
    }

    static Catalogue load(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Catalogue(JsonParser.parseReader(in).getAsJsonObject());
        }
    }

    /** The named top-level list; an absent one is created empty. */
    public JsonArray list(String name) {
        JsonElement e = mRoot.get(name);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            mRoot.add(name, e);
        }
        return e.getAsJsonArray();
    }

    /** The list's items as objects, for filtering and sorting. */
    List<JsonObject> items(String name) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : list(name)) items.add(e.getAsJsonObject());
        return items;
    }

    /** The item of the list whose idField equals id (compared as text), or null. */
    JsonObject find(String list, String idField, String id) {
        for (JsonObject item : items(list)) {
            JsonElement v = item.get(idField);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(id)) return item;
        }
        return null;
    }

    /** The "settings" object (hotline, ...); empty when absent. */
    JsonObject settings() {
        JsonElement e = mRoot.get("settings");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    String setting(String name, String def) {
        JsonElement v = settings().get(name);
        return v == null || v.isJsonNull() ? def : v.getAsString();
    }

    /** Test hook: appends an item to a list; call it between requests. */
    public void add(String list, JsonObject item) {
        list(list).add(item);
    }
}
