/*
 * Periodical detail with paper and e-book prices, their original prices, point costs, status and
 * flag codes, and two nested lists of gifts and books.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

public class PeriodicalDetailModel {
    public int id;
    public String picture;
    public String name;

    public int sumType; // -1平常期刊,0专题，1搜索合集,2电子杂志分类
    public String describes;
    public String desc;
    public int status; // 状态：1：未开始，2：募集中，3：已结束
    public int stock; // 库存
    public int sales; // 已经订阅的人数，销量
    public double paperPrice; // 售价
    public int ebookjifen;
    public int jifen; // 积分价格
    public double ebookPrice; // 电子杂志售价
    public int favorite; // 是否关注，1：是；0：否
    public int isbuy;
    public int paytype;
    public int isBuySend; // 是否购买赠送(1,是；0，否)
    public int period; // 期刊有多少期
    public int isSaleEbook; // 是否可以买电子版
    public int isSalePaper;

    public double yuanPaperPrice; // 原纸质版价格
    public double yuanEbookPrice; // 原电子版价格

    /**
     * Uses the package-level BuySendModel with startTime and endTime, unlike the nested gift
     * classes in the order models.
     */
    public List<BuySendModel> buySendList;
    public List<CollectionModel> bookList;
}
