package com.caldalix.salesandmarket.data.net.response;

/**
 * Article fields are read under data. hits is an int; every other field stays text.
 */
public class NewsContentResult extends BaseResult {
    public Data data = new Data();

    public static class Data {
        public String title;
        public String summary;
        public String createTime;
        public String from;
        public String mainContent;
        public String author;
        public int hits;
    }
//    "data": {
//        "title": "title",
//                "summary": "summary",
//                "createTime": "2016/1/22 14:40:54",
//                "from": "天天",
//                "mainContent": "mainContent",
//                "author": "author",
//                "hits": 1
//    }
}
