// new/* endpoints of the API server stand-in: articles, including the agreement and privacy pages.
package com.caldalix.salesandmarket.stub;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class NewsApi {

    private NewsApi() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("new/selNewsContent", NewsApi::content);
    }

    /** NewsContentResult reads the article's fields under data; each read adds a hit. */
    private static Map<String, Object> content(Call c) {
        String id = c.required("contentId", "缺少文章编号");
        JsonObject news = c.catalogue.find("news", "contentId", id);
        if (news == null) throw new ApiError("文章不存在");
        int baseHits = news.has("hits") ? news.get("hits").getAsInt() : 0;
        Map<String, Object> m = new LinkedHashMap<>();
        for (String f : new String[]{"title", "summary", "createTime", "from", "mainContent", "author"}) {
            if (news.has(f)) m.put(f, news.get(f));
        }
        m.put("hits", c.state.bump("news:" + id, baseHits));
        return Reply.ok(m);
    }
}
