package com.renravia.gfruser.bean;

/**
 * An entry of KetTakeFoodBean's list; no field is read.
 */
public class KetTakeFoodBeanSmall {
}
