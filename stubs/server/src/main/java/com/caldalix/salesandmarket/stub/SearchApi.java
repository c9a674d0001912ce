// Search endpoints of the API server stand-in: the hot keywords (the result lists are the areas' own list endpoints).
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Catalogue "hotSearchWords": word, sort, enabled (false hides a word). The search tabs query
 * product/choiceMagazines, product/ondemand and teacher/expertList with searchName.
 */
final class SearchApi {

    static final int HOT_WORDS_MAX = 10;

    private SearchApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("setting/getHotSearchWords", SearchApi::hotWords);
    }

    /** HotSearchResult: the enabled words by sort, at most HOT_WORDS_MAX. */
    private static Map<String, Object> hotWords(Call c) {
        List<JsonObject> words = new ArrayList<>();
        for (JsonObject w : c.catalogue.items("hotSearchWords")) {
            if (!w.has("enabled") || w.get("enabled").getAsBoolean()) words.add(w);
        }
        words.sort(Comparator.comparingInt(w -> Courses.num(w, "sort")));
        List<String> data = new ArrayList<>();
        for (JsonObject w : words) {
            if (data.size() == HOT_WORDS_MAX) break;
            data.add(Courses.text(w, "word"));
        }
        return Reply.ok(data);
    }
}
