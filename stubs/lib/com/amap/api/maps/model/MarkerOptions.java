// Stand-in for the AMap map SDK's MarkerOptions (the map renderer is not rebuilt).
package com.amap.api.maps.model;

public class MarkerOptions {
    /**
     * Icon, draggable and visible are kept here but nothing reads them, unlike in AMap.
     */
    private BitmapDescriptor icon;
    private LatLng position;
    private String title;
    private boolean draggable;
    private boolean visible = true;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
