/*
 * Reads a reply carrying a list of class hour picture models under data.
 */
package com.caldalix.salesandmarket.data.net.response;

import com.caldalix.salesandmarket.data.net.model.ClassHourPicurl;

import java.util.List;

public class GetClassHourPicurlResponse extends BaseResult {
    public List<ClassHourPicurl> data;
}
