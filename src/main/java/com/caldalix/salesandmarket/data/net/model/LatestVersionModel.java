/*
 * Release record with package URL, integer versionCode and an isForceUpdate flag.
 */
package com.caldalix.salesandmarket.data.net.model;

public class LatestVersionModel {
    public int id;
    public String packageUrl; // 安装包的Url
    public int versionCode; // 最新版本号
    public boolean isForceUpdate;
}
