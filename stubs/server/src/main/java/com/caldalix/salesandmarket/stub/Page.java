// A page of a list for the API server stand-in's paged answers.
package com.caldalix.salesandmarket.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Page<T> {

    final List<T> items;
    final int pageNow;
    final int pageSize;
    final int totalCount;
    final int totalPage;

    Page(List<T> all, int pageNow, int pageSize) {
        this.pageNow = Math.max(1, pageNow);
        this.pageSize = pageSize > 0 ? pageSize : 10;
        this.totalCount = all.size();
        this.totalPage = (totalCount + this.pageSize - 1) / this.pageSize;
        int from = Math.min(totalCount, (this.pageNow - 1) * this.pageSize);
        int to = Math.min(totalCount, from + this.pageSize);
        this.items = new ArrayList<>(all.subList(from, to));
    }

    /** An ok answer with the items as data and the named counters ("pageNow", "currentPage", "totalPage", "totalCount", "count"). */
    Map<String, Object> reply(String... counters) {
        Map<String, Object> m = Reply.ok(items);
        for (String c : counters) {
            switch (c) {
                case "pageNow":
                case "currentPage":
                    m.put(c, pageNow);
                    break;
                case "totalPage":
                    m.put(c, totalPage);
                    break;
                case "totalCount":
                    m.put(c, totalCount);
                    break;
                case "count":
                    m.put(c, items.size());
                    break;
                default:
                    throw new IllegalArgumentException(c);
            }
        }
        return m;
    }
}
