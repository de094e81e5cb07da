package com.renravia.gfruser.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * Store order preview (order/previewDinein).
 */
public class StoreOrderPreviewData {
    private Store store;
    private List<CartDTOSBean> cartDTOS;
    private BigDecimal totalPrice;
    private BigDecimal discountPrice;
    private BigDecimal packageFee;
    private BigDecimal originalDeliveryFee;
    private BigDecimal deliveryFee;
    private String activityDuration;
    private PreviewAddressDTOBean previewAddressDTO;
    private boolean activityDurationStatus;
    private BigDecimal activityDurationPrice;
    private boolean activityAreaStatus;
    private BigDecimal activityAreaPrice;
    private boolean couponStatus;
    private BigDecimal couponPrice;

    public Store getStore() {
        return store;
    }

    public List<CartDTOSBean> getCartDTOS() {
        return cartDTOS;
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

    public boolean isActivityAreaStatus() {
        return activityAreaStatus;
    }

    public BigDecimal getActivityAreaPrice() {
        return activityAreaPrice;
    }

    public boolean isCouponStatus() {
        return couponStatus;
    }

    public BigDecimal getCouponPrice() {
        return couponPrice;
    }

    /**
     * The address the preview was made for; id is 0 when there is none.
     */
    public static class PreviewAddressDTOBean {
        private int id;
        private String address;
        private String contacts;
        private String phone;
        private String label;

        public int getId() {
            return id;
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
        private int amount;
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
