/*
 * Holds one saved address with its contact, label, coordinates, a scope flag and a status flag.
 * scope is the only field with a setter, so callers can overwrite it after loading.
 */
package com.renravia.gfruser.bean;

/**
 * A saved address as listed for ordering (address/order_address_list).
 */
public class OrderAddressListData {
    private int id;
    private int areaId;
    private String address;
    private String building;
    private String houseNumber;
    private String contacts;
    private String gender; //先生/女士
    private String phone;
    private String label; //家/公司
    /**
     * Latitude and longitude are strings, so they must be parsed before any arithmetic.
     * Double.parseDouble throws NumberFormatException on empty or malformed text.
     */
    private String latitude;
    private String longitude;
    /**
     * scope is an int, not a boolean, so values other than 1 are possible; test for 1 explicitly.
     */
    private int scope; //1 在配送范围内
    private boolean status;

    public OrderAddressListData() {
    }

    public int getId() {
        return id;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getAddress() {
        return address;
    }

    public String getBuilding() {
        return building;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getContacts() {
        return contacts;
    }

    public String getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public String getLabel() {
        return label;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public boolean isStatus() {
        return status;
    }
}
