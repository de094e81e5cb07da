package com.renravia.gfruser.bean;

/**
 * A store as shown on goods, preview and order pages; distance is null when unknown.
 */
public class Store {
    private String name;
    /**
     * Times are kept as text as well, so comparing hours needs parsing first.
     */
    private String distance;
    private String startTime;
    private String endTime;
    private String pickUpAddress;
    private String phone;

    public String getName() {
        return name;
    }

    public String getDistance() {
        return distance;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getPickUpAddress() {
        return pickUpAddress;
    }

    public String getPhone() {
        return phone;
    }
}
