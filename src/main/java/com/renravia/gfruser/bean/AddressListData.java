/*
 * Read-only holder of one saved address. AddressMangerAdapter shows it in a row and copies every
 * field except scope into the edit intent.
 */
package com.renravia.gfruser.bean;

/**
 * A saved address (address/list).
 */
public class AddressListData {
    /**
     * Both ids are ints. The edit intent sends id as a string but areaId as an int.
     */
    private int id;
    private int areaId;
    private String address;
    private String storied;
    private String houseNumber;
    private String latitude;
    private String longitude;
    private String contacts;
    private String gender;
    private String phone;
    /**
     * "公司" shows as company, and any other value, null included, shows as home.
     */
    private String label;
    private int scope;

    public int getId() {
        return id;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getAddress() {
        return address;
    }

    public String getStoried() {
        return storied;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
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

    public int getScope() {
        return scope;
    }
}
