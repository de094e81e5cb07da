/*
 * Read-only cart answer: the money totals are BigDecimal values, and there is one CartDTOSBean per
 * cart line. The only setter in the file is the line's gname.
 */
package com.renravia.gfruser.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * The cart with its totals (cart/list, cart/listDinein).
 */
public class CartListData {
    private String activityMsg;
    /**
     * BigDecimal keeps exact decimal amounts. For example, 0.1 plus 0.2 gives exactly 0.3, where
     * double arithmetic would give 0.30000000000000004.
     */
    private BigDecimal packageFee;
    private BigDecimal expectedPrice;
    private BigDecimal originalPrice;
    private BigDecimal deliveryFee;
    /**
     * Taken from the server, not computed from cartDTOS.
     */
    private int goodsCount;
    private String bannerUrl;
    private List<CartDTOSBean> cartDTOS;

    public String getActivityMsg() {
        return activityMsg;
    }

    public BigDecimal getPackageFee() {
        return packageFee;
    }

    public BigDecimal getExpectedPrice() {
        return expectedPrice;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public BigDecimal getDeliveryFee() {
        return deliveryFee;
    }

    public int getGoodsCount() {
        return goodsCount;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public List<CartDTOSBean> getCartDTOS() {
        return cartDTOS;
    }

    /**
     * One cart line.
     */
    public static class CartDTOSBean {
        private int id;
        private int gid;
        private String gname;
        private String pic;
        private String sideDish;
        private BigDecimal price;
        private BigDecimal originalPrice;
        private int amount;

        /**
         * A public no-argument constructor, so code outside the class can create an empty line and
         * then set only gname.
         */
        public CartDTOSBean() {
        }

        public int getId() {
            return id;
        }

        public int getGid() {
            return gid;
        }

        public String getGname() {
            return gname;
        }

        /**
         * Lets a line's display name be replaced after parsing. Every other field keeps its parsed
         * value.
         */
        public void setGname(String gname) {
            this.gname = gname;
        }

        public String getPic() {
            return pic;
        }

        public String getSideDish() {
            return sideDish;
        }

        public BigDecimal getPrice() {
            return price;
        }

        public BigDecimal getOriginalPrice() {
            return originalPrice;
        }

        public int getAmount() {
            return amount;
        }
    }
}
