/*
 * Holds one selectable day: a fixed date, an optional label, its list of StoreFetchTime entries
 * and a selected flag that callers toggle.
 */
package com.renravia.gfruser.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 门店取餐的一天（今日 / 明日 / 后一天）及当天的时间点
 */
public class StoreFetchDate {

    private final Date date;
    private final String text;
    /**
     * Stays null until setTimeList is called, and getStoreFetchTimeList returns it exactly as
     * stored.
     */
    private List<StoreFetchTime> timeList;
    private boolean selected;

    public StoreFetchDate(Date date, String text) {
        this.date = date;
        this.text = text;
    }

    public void setTimeList(List<StoreFetchTime> timeList) {
        this.timeList = timeList;
    }

    public List<StoreFetchTime> getStoreFetchTimeList() {
        return timeList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * 没有名称的日期显示为 "9月12日"
     */
    public String getText() {
        // A label passed to the constructor always wins over the formatted date.
        if (text != null) {
            return text;
        }
        // Reached only when there is no label, so the date must then be non-null for format to
        // work.
        return new SimpleDateFormat("M月d日", Locale.CHINA).format(date);
    }
}
