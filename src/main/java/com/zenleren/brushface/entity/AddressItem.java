/*
 * Address record as parsed by Gson: region ids with their names, a street line and a default flag.
 * It also carries success and message, so a single-address answer can be read straight into this
 * class. Being Serializable lets it travel inside intent extras.
 */
package com.zenleren.brushface.entity;

import java.io.Serializable;

public class AddressItem implements Serializable {

    private int id;
    private String name;
    private String tel;
    /**
     * Region codes as integers, with matching display names in the _name fields below.
     */
    private int province;
    private int city;
    private int district;
    private String province_name;
    private String city_name;
    private String district_name;
    private String address;
    /**
     * Shown by OrderDetailActivity as the address line under the name and phone.
     */
    private String address_xq;
    private boolean is_default;
    private boolean success;
    private String message;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public int getProvince() {
        return province;
    }

    public int getCity() {
        return city;
    }

    public int getDistrict() {
        return district;
    }

    public String getProvince_name() {
        return province_name;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_xq() {
        return address_xq;
    }

    public boolean isIs_default() {
        return is_default;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
