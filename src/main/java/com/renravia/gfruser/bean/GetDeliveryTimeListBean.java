package com.renravia.gfruser.bean;

import java.io.Serializable;

/**
 * A meal time slot (order/get_delivery_time_list). Saved with ObjectOutputStream by SpSaveData, hence Serializable.
 */
public class GetDeliveryTimeListBean implements Serializable {
    /**
     * No serialVersionUID is declared, so changing any field changes the computed one, and copies
     * saved earlier then fail to read back.
     */
    private int value; //dishType
    private String extra; //deliveryTime
    private String label;
    private String dishTypeStr;
    private boolean status;

    public int getValue() {
        return value;
    }

    public String getExtra() {
        return extra;
    }

    public String getLabel() {
        return label;
    }

    public String getDishTypeStr() {
        return dishTypeStr;
    }

    public boolean isStatus() {
        return status;
    }
}
