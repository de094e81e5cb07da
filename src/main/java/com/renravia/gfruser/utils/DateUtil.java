/*
 * Holds one shared formatter for date-times with a T between the day and the time, precise to the
 * minute.
 */
package com.renravia.gfruser.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

    /**
     * 门店取餐时间的格式，与 store/time_list 返回的时间段一致，例如 "2021-09-10T12:30"
     */
    public static final SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.CHINA);
}
