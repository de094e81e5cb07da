/*
 * Describes an order before it is placed: goods lines, total and discount amounts, package and
 * delivery fees, the target address, and three optional reductions. Each reduction has a boolean
 * status and a price; the activity duration and area reductions also carry remarks, the coupon
 * does not. It also carries message texts and a deadline string. No field has a setter, so a
 * changed preview needs a new object.
 */
package com.renravia.gfruser.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * Delivery order preview (order/preview): goods, fees, discounts and the chosen address.
 */
public class OrderPreviewData {
    private List<CartDTOSBean> cartDTOS;
    private String activityMsg;
    private BigDecimal totalPrice;
    private BigDecimal discountPrice;
    private BigDecimal packageFee;
    private BigDecimal originalDeliveryFee;
    private BigDecimal deliveryFee;
    private String activityDuration;
    /**
     * Stays null unless assigned, so check it before calling getId.
     */
    private PreviewAddressDTOBean previewAddressDTO;
    /**
     * Each status flag is a separate field from its price, so a price can be non-null while its
     * flag is false; check the flag before showing the reduction.
     */
    private boolean activityDurationStatus;
    private BigDecimal activityDurationPrice;
    private String activityDurationRemark;
    private boolean activityAreaStatus;
    private BigDecimal activityAreaPrice;
    private String activityAreaRemark;
    /**
     * The coupon has a flag and a price but no remark field, unlike the two activities.
     */
    private boolean couponStatus;
    private BigDecimal couponPrice;
    /**
     * orderDeadLine is a String here, while the placed order types hold deadLine as int seconds,
     * so the two cannot be swapped without parsing.
     */
    private String orderDeadLine;
    private String advertForFreeMsg;

    public List<CartDTOSBean> getCartDTOS() {
        return cartDTOS;
    }

    public String getActivityMsg() {
        return activityMsg;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public BigDecimal getDiscountPrice() {
        return discountPrice;
    }

    public BigDecimal getPackageFee() {
        return packageFee;
    }

    public BigDecimal getOriginalDeliveryFee() {
        return originalDeliveryFee;
    }

    public BigDecimal getDeliveryFee() {
        return deliveryFee;
    }

    public String getActivityDuration() {
        return activityDuration;
    }

    public PreviewAddressDTOBean getPreviewAddressDTO() {
        return previewAddressDTO;
    }

    public boolean isActivityDurationStatus() {
        return activityDurationStatus;
    }

    public BigDecimal getActivityDurationPrice() {
        return activityDurationPrice;
    }

    public String getActivityDurationRemark() {
        return activityDurationRemark;
    }

    public boolean isActivityAreaStatus() {
        return activityAreaStatus;
    }

    public BigDecimal getActivityAreaPrice() {
        return activityAreaPrice;
    }

    public String getActivityAreaRemark() {
        return activityAreaRemark;
    }

    public boolean isCouponStatus() {
        return couponStatus;
    }

    public BigDecimal getCouponPrice() {
        return couponPrice;
    }

    public String getOrderDeadLine() {
        return orderDeadLine;
    }

    public String getAdvertForFreeMsg() {
        return advertForFreeMsg;
    }

    /**
     * The address the preview was made for; id is 0 when there is none.
     */
    public static class PreviewAddressDTOBean {
        private int id;
        private int areaId;
        private String address;
        private String contacts;
        private String phone;
        private String label;

        public int getId() {
            return id;
        }

        public int getAreaId() {
            return areaId;
        }

        public String getAddress() {
            return address;
        }

        public String getContacts() {
            return contacts;
        }

        public String getPhone() {
            return phone;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * One goods line of the preview.
     */
    public static class CartDTOSBean {
        private String gname;
        private String sideDish;
        /**
         * amount is an int, so it must go through BigDecimal.valueOf(amount) before it can be
         * combined with the BigDecimal price. For example, 12.50 multiplied by 3 gives 37.50.
         */
        private int amount;
        /**
         * This type names the field price, while OrderDetailData's line type uses realPrice. Both
         * are BigDecimal, so compare with compareTo: 12.0 and 12.00 compare equal, though equals
         * returns false.
         */
        private BigDecimal price;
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

        public BigDecimal getPrice() {
            return price;
        }

        public String getPic() {
            return pic;
        }
    }
}
