/*
 * Describes one placed delivery order: its goods lines, fees, total, address, serial number and
 * creation time, three activity discounts each with its own price and remark, and a coupon price.
 * All money values are BigDecimal. deadLine is the only field with a setter, so the remaining
 * payment seconds can be updated in place while the other fields keep their loaded values.
 */
package com.renravia.gfruser.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * Delivery order detail (order/detail).
 */
public class OrderDetailData {
    /**
     * setDeadLine stores any int, including negatives; nothing here clamps the value at 0.
     */
    private int deadLine; //剩余支付时间，秒
    private List<CartDTOSBean> cartDTOS;
    /**
     * Fees and prices are BigDecimal. Sum them with add rather than through double, which brings
     * binary rounding: 0.1 + 0.2 as doubles gives 0.30000000000000004.
     */
    private BigDecimal packageFee;
    private BigDecimal deliveryFee;
    private BigDecimal originalDeliveryFee;
    private String remark;
    /**
     * totalPrice is held as given; this class does not compute it from the lines and fees.
     */
    private BigDecimal totalPrice;
    private OrderAddressDTOBean orderAddressDTO;
    private String orderSn;
    private String ctime;
    /**
     * The three activity prices and the coupon price are separate values with no total here, so
     * any sum is left to the caller.
     */
    private BigDecimal activityDurationPrice;
    private BigDecimal couponPrice;
    private BigDecimal activityAreaPrice;
    private BigDecimal activityRandomPrice;
    private String activityAreaRemark;
    private String activityDurationRemark;
    private String activityRandomRemark;

    public int getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(int deadLine) {
        this.deadLine = deadLine;
    }

    public List<CartDTOSBean> getCartDTOS() {
        return cartDTOS;
    }

    public BigDecimal getPackageFee() {
        return packageFee;
    }

    public BigDecimal getDeliveryFee() {
        return deliveryFee;
    }

    public BigDecimal getOriginalDeliveryFee() {
        return originalDeliveryFee;
    }

    public String getRemark() {
        return remark;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public OrderAddressDTOBean getOrderAddressDTO() {
        return orderAddressDTO;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getCtime() {
        return ctime;
    }

    public BigDecimal getActivityDurationPrice() {
        return activityDurationPrice;
    }

    public BigDecimal getCouponPrice() {
        return couponPrice;
    }

    public BigDecimal getActivityAreaPrice() {
        return activityAreaPrice;
    }

    public BigDecimal getActivityRandomPrice() {
        return activityRandomPrice;
    }

    public String getActivityAreaRemark() {
        return activityAreaRemark;
    }

    public String getActivityDurationRemark() {
        return activityDurationRemark;
    }

    public String getActivityRandomRemark() {
        return activityRandomRemark;
    }

    /**
     * Delivery address of the order.
     */
    public static class OrderAddressDTOBean {
        private String address;
        private String contacts;
        private String gender;
        private String phone;

        public String getAddress() {
            return address;
        }

        public String getContacts() {
            return contacts;
        }

        public String getGender() {
            return gender;
        }

        public String getPhone() {
            return phone;
        }
    }

    /**
     * One goods line of the order.
     */
    public static class CartDTOSBean {
        /**
         * This line type names its price realPrice, while the preview and store line types use
         * price, so code shared across these types cannot rely on one getter name.
         */
        private String gname;
        private String sideDish;
        private int amount;
        private BigDecimal realPrice;
        private String pic;

        public String getGname() {
            return gname;
        }

        public String getSideDish() {
            return sideDish;
        }

        public int getAmount() {
            return amount;
        }

        public BigDecimal getRealPrice() {
            return realPrice;
        }

        public String getPic() {
            return pic;
        }
    }
}
