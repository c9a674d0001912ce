/*
 * Carries a delivery address between screens as a Parcelable. The five-argument constructor fills
 * the fields used in lists, and province, city and county stay null until their setters run. All
 * eight fields travel in the parcel, so a parcelled copy keeps the split parts as well.
 */
package com.caldalix.salesandmarket.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery address. address is the full text shown in lists; province, city and county are
 * kept apart for editing.
 */
public class SelectAddress implements Parcelable {

    private int id;
    private String name;
    private String phone;
    private String address;
    private boolean isDefault;
    private String province;
    private String city;
    private String county;

    public SelectAddress(int id, String name, String phone, String address, boolean isDefault) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.address = address;
        this.isDefault = isDefault;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing the order on only one
     * side shifts every later value into the wrong field.
     */
    protected SelectAddress(Parcel in) {
        id = in.readInt();
        name = in.readString();
        phone = in.readString();
        address = in.readString();
        // The flag travels as a byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        isDefault = in.readByte() != 0;
        province = in.readString();
        city = in.readString();
        county = in.readString();
    }

    /**
     * Parcelable requires this factory so an Intent or Bundle can rebuild the object; newArray
     * supplies typed arrays.
     */
    public static final Creator<SelectAddress> CREATOR = new Creator<SelectAddress>() {
        @Override
        public SelectAddress createFromParcel(Parcel in) {
            return new SelectAddress(in);
        }

        @Override
        public SelectAddress[] newArray(int size) {
            return new SelectAddress[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        // writeString accepts null, so parts left unset by the constructor come back as null.
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(county);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }
}
