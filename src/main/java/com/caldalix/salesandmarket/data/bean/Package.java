/*
 * Builds one selectable subscription option for a product. The constructor turns the caller's
 * sumType into a display title, a subType code and the period id string, then copies the prices,
 * scores and version flags unchanged. All fields are public, so they can be changed after
 * construction. isSelected starts false because the constructor never sets it.
 */
package com.caldalix.salesandmarket.data.bean;

/**
 * 套餐
 */
public class Package
{
    //套餐title
    public String title;
    //套餐下包含商品的Ids
    public String periodIds;
    //套餐subType：1-单期，2-上半年，3-下半年，4-全年/双刊
    public int subType;
    //productId
    public int productId;
    //商品标题
    public String name;
    //海报
    public String picture;
    //纸质版价格
    public double paperPrice;
    //电子版价格
    public double ebookPrice;
    //是否有纸质版
    public boolean hasPaperVersion;
    //是否有电子版
    public boolean hasEVersion;
    //纸质版积分
    public int paperScore;
    //电子版积分
    public int ebookScore;
    //是否选中状态
    public boolean isSelected;

    /**
     * 套餐构造函数
     */
    public Package(int sumType, int period, String periodIds, int productId, String name, String picture, double paperPrice, double ebookPrice, boolean hasPaperVersion, boolean hasEVersion, int paperScore, int ebookScore)
    {
        // sumType 1, 2 and 3 map to subType 2, 3 and 4. sumType 4 also maps to subType 4, so only
        // title tells 全年 from 双刊.
        switch (sumType)
        {
            case 1:
                title = "上半年";
                this.periodIds = periodIds;
                subType = 2;
                break;
            case 2:
                title = "下半年";
                this.periodIds = periodIds;
                subType = 3;
                break;
            case 3:
                title = "全年";
                this.periodIds = periodIds;
                subType = 4;
                break;
            case 4:
                title = "双刊";
                this.periodIds = periodIds;
                subType = 4;
                break;
            // Any other sumType, including 0 or a negative value, is treated as a single issue and
            // the periodIds argument is ignored. For example, sumType 0 with period 12 gives
            // periodIds "12".
            default:
                title = "单期";
                this.periodIds = period + "";
                subType = 1;
        }
        this.productId = productId;
        this.name = name;
        this.picture = picture;
        this.paperPrice = paperPrice;
        this.ebookPrice = ebookPrice;
        this.hasPaperVersion = hasPaperVersion;
        this.hasEVersion = hasEVersion;
        this.paperScore = paperScore;
        this.ebookScore = ebookScore;
    }
}
