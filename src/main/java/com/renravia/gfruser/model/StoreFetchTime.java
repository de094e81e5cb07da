/*
 * Wraps one fixed Date with a selected flag that callers change, and shows it as 24-hour hours and
 * minutes.
 */
package com.renravia.gfruser.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 门店可选的一个取餐时间点
 */
public class StoreFetchTime {

    private final Date date;
    private boolean selected;

    public StoreFetchTime(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 例如 "12:30"
     */
    public String getText() {
        // HH counts hours 0 to 23, so 18:05 shows as 18:05 rather than 6:05, and a new formatter
        // is built on each call.
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
    }
}
