package com.renravia.gfruser.bean;

/**
 * The cart line and count of one goods item (cart/detail_count); cartId is null when not in the cart.
 */
public class DetailCountData {
    /**
     * A count of 0 is also what an unfilled response leaves, since int fields default to 0.
     */
    private String cartId;
    private int count;

    public String getCartId() {
        return cartId;
    }

    public int getCount() {
        return count;
    }
}
