/*
 * Holds a store's dine-in menu: the store, its categories and its goods. Its category and goods
 * types have the same fields as those nested in GoodsListData but are separate classes. A value of
 * one cannot be assigned to the other, so code for both must be written per type. Category check
 * and goods num, carId and gname are the only fields with setters.
 */
package com.renravia.gfruser.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * A store's dine-in goods list (goods/dineinList).
 */
public class StoreGoodsListData {
    /**
     * Uses the shared Store type; it stays null unless assigned.
     */
    private Store store;
    private List<GoodsClassDTOSBean> goodsClassDTOS;
    /**
     * The getter returns the stored list itself, so sorting or filtering it in place changes this
     * object.
     */
    private List<GoodsDTOSBean> goodsDTOS;

    public Store getStore() {
        return store;
    }

    public List<GoodsClassDTOSBean> getGoodsClassDTOS() {
        return goodsClassDTOS;
    }

    public List<GoodsDTOSBean> getGoodsDTOS() {
        return goodsDTOS;
    }

    /**
     * A goods category; check marks the selected one.
     */
    public static class GoodsClassDTOSBean {
        private int id;
        private String className;
        private boolean check;

        public int getId() {
            return id;
        }

        public String getClassName() {
            return className;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }

    /**
     * One goods item; carId and num hold the item's cart line and count.
     */
    public static class GoodsDTOSBean {
        private int id;
        private int cid;
        private String gname;
        private String pic;
        private BigDecimal price;
        private BigDecimal originalPrice;
        private BigDecimal expectedPrice;
        private int amount;
        private int pepper;
        private String type;
        /**
         * Defaults to false, so an item without this value reads as not sold out.
         */
        private boolean sellout;
        /**
         * num has a setter and amount does not; they are separate counts in this class.
         */
        private int num;
        /**
         * carId is an int here, while DetailCountData's cartId is a String, so a value moved
         * between them needs parsing or conversion.
         */
        private int carId;

        public GoodsDTOSBean() {
        }

        public int getId() {
            return id;
        }

        public int getCid() {
            return cid;
        }

        public String getGname() {
            return gname;
        }

        public void setGname(String gname) {
            this.gname = gname;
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

        public BigDecimal getExpectedPrice() {
            return expectedPrice;
        }

        public int getAmount() {
            return amount;
        }

        public int getPepper() {
            return pepper;
        }

        public String getType() {
            return type;
        }

        public boolean isSellout() {
            return sellout;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getCarId() {
            return carId;
        }

        public void setCarId(int carId) {
            this.carId = carId;
        }
    }
}
