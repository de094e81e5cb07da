/*
 * Holds one drink offer: id, picture, current and original price, plus a check flag. All fields
 * except check have only getters; setCheck is the one mutator, so the selection state is the only
 * part callers change.
 */
package com.renravia.gfruser.bean;

import java.math.BigDecimal;

/**
 * A drink offered with an order (goods/get_drink_goods_list); check marks the chosen one.
 */
public class DrinkGoodsListData {
    private int id;
    private String pic;
    private BigDecimal price;
    private BigDecimal originalPrice;
    private boolean check;

    public int getId() {
        return id;
    }

    public String getPic() {
        return pic;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
