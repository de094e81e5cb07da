package com.renravia.gfruser.bean;

import java.util.List;

/**
 * Fetch time slots (yyyy-MM-dd'T'HH:mm) for today, tomorrow and the day after (store/time_list).
 */
public class StoreFetchTimeListData {
    /**
     * Each list stays null if unfilled, so check it and its size before reading the first slot.
     */
    private List<String> today;
    private List<String> tomorrow;
    private List<String> thirdDay;

    public List<String> getToday() {
        return today;
    }

    public List<String> getTomorrow() {
        return tomorrow;
    }

    public List<String> getThirdDay() {
        return thirdDay;
    }
}
