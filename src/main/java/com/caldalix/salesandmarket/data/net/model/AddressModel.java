/*
 * Holds a receiver's name, phone and address parts in public fields with no methods; isDefault is
 * stored as a byte.
 */
package com.caldalix.salesandmarket.data.net.model;

public class AddressModel {
    public int Id;
    public String receiver;
    public String phone;
    public String province;
    public String city; // 市
    public String county; // 县
    public String detailedAddress;
    public byte isDefault;
}
