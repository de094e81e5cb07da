package com.renravia.gfruser.bean;

/**
 * An entry of CerrtentAndAllData's lists; no field is read.
 */
public class OrderFoodListData {
}
