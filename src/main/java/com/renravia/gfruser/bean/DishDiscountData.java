package com.renravia.gfruser.bean;

/**
 * The discount message shown after an order (order/get_dish_discount).
 */
public class DishDiscountData {
    /**
     * Null when the response carries no message, so check it before showing it.
     */
    private String message;

    public String getMessage() {
        return message;
    }
}
