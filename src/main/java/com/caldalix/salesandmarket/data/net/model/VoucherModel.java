package com.caldalix.salesandmarket.data.net.model;

/**
 * Voucher with raw int type codes. startTime and endTime stay as unparsed strings.
 */
public class VoucherModel {
    /// <summary>
    /// 优惠券id
    /// </summary>
    public int Id;
    /// <summary>
    /// 名字
    /// </summary>
    public String name;
    /// <summary>
    /// 开始时间
    /// </summary>
    public String startTime;
    /// <summary>
    /// 结束时间
    /// </summary>
    public String endTime;
    /// <summary>
    /// 价格
    /// </summary>
    public double price;
    //// <summary>
    /// couponType:优惠券类型 0.全局，1.频类 ,2.定向
    /// </summary>
    public int couponType;
    //// <summary>
    /// dingxiangGoodsType:定向商品类型 0:指定套餐 1:指定专家 2:指定作者 3:指定图书
    /// </summary>
    public int dingxiangGoodsType;
    /// <summary>
    /// pinleiGoodsType频类商品类型: 1:听课 2:图书 3:报刊杂志
    /// </summary>
    public String pinleiGoodsType;
    /// <summary>
    /// dingxiangGoodsName定向商品名称
    /// </summary>
    public String dingxiangGoodsName;
}
