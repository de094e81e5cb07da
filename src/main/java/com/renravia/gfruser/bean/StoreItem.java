/*
 * Holds one store entry: id, area name, coordinates, distance, pickup address, opening times, its
 * kitchen and activity notices, plus a selected flag. Only selected has a setter. The activity
 * list reuses the nested type from AddressAreaListData.
 */
package com.renravia.gfruser.bean;

import java.util.List;

/**
 * A store in the store list (address/kitchen_list); selected is the list's own UI state.
 */
public class StoreItem {
    /**
     * id is a long here, unlike the int ids in the other bean types in this package, so it cannot
     * be assigned to an int without a cast.
     */
    private long id;
    private String areaName;
    /**
     * Coordinates and distance are strings, so they must be parsed before any arithmetic.
     */
    private String latitude;
    private String longitude;
    private String distance;
    private String pickUpAddress;
    private String startTime;
    private String endTime;
    /**
     * Stays null unless assigned, so check it before calling getPhone.
     */
    private KitchenBean kitchen;
    private List<AddressAreaListData.ActivityMsgDTOSBean> activityMsgDTOS;
    private boolean selected;

    public long getId() {
        return id;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDistance() {
        return distance;
    }

    public String getPickUpAddress() {
        return pickUpAddress;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public KitchenBean getKitchen() {
        return kitchen;
    }

    public List<AddressAreaListData.ActivityMsgDTOSBean> getActivityMsgDTOS() {
        return activityMsgDTOS;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The kitchen serving the store.
     */
    public static class KitchenBean {
        private long id;
        private String phone;

        public long getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }
    }
}
