/*
 * Wraps the list of ConfirmProductModel lines; the list is null until assigned.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

public class ConfirmProductResultModel {
    public List<ConfirmProductModel> list;
}
