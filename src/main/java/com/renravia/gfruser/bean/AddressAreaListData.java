/*
 * Read-only holder of an area, filled from the server's JSON by field name, with one nested bean
 * per running activity. Both adapters above bind the nested beans' activityName.
 */
package com.renravia.gfruser.bean;

import java.util.List;

/**
 * A delivery area with its pick-up point and running activities (address/area_list).
 */
public class AddressAreaListData {
    private int id;
    private String areaName;
    /**
     * Latitude, longitude and distance stay strings, just as they come from the server, so callers
     * parse them when they need numbers.
     */
    private String latitude;
    private String longitude;
    private String distance;
    private String pickUpAddress;
    /**
     * Null when the JSON has no activityMsgDTOS key. The tag adapters call size() on whatever list
     * they are given.
     */
    private List<ActivityMsgDTOSBean> activityMsgDTOS;

    public int getId() {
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

    public List<ActivityMsgDTOSBean> getActivityMsgDTOS() {
        return activityMsgDTOS;
    }

    /**
     * An activity running in the area; shown as a tag while status is true.
     */
    public static class ActivityMsgDTOSBean {
        /**
         * Defaults to false when the key is absent, so such an entry counts as not running.
         */
        private boolean status;
        private String activityName;
        private String activityMsg;

        public boolean isStatus() {
            return status;
        }

        public String getActivityName() {
            return activityName;
        }

        public String getActivityMsg() {
            return activityMsg;
        }
    }
}
