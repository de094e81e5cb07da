/*
 * Holds one shared currency-symbol string constant, CNY.
 */
package com.renravia.gfruser.utils;

public class StringUtils {
    public static final String CNY = "\u00A5";
}
