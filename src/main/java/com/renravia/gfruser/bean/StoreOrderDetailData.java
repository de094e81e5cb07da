/*
 * Describes one placed store order: the store, goods lines, serial number, pickup code, fees,
 * total, remark, creation time, fetch type text and fetch time. deadLine is the only field with a
 * setter, so the remaining payment seconds can be replaced while the other fields keep their
 * loaded values.
 */
package com.renravia.gfruser.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * Store order detail (order/detailDinein).
 */
public class StoreOrderDetailData {
    private Store store;
    /**
     * setDeadLine stores any int, including negatives; nothing here stops the value at 0.
     */
    private int deadLine; //剩余支付时间，秒
    private List<CartDTOSBean> cartDTOS;
    /**
     * serialNumber and code are separate strings; this class does not derive either one from the
     * other or from orderSn.
     */
    private String serialNumber;
    private String code; //取餐码
    private BigDecimal packageFee;
    private BigDecimal deliveryFee;
    private BigDecimal originalDeliveryFee;
    private String remark;
    private BigDecimal totalPrice;
    private String orderSn;
    private String ctime;
    private String fetchTypeDescription;
    /**
     * fetchTime and ctime are plain strings and are not parsed anywhere in this class.
     */
    private String fetchTime;

    public Store getStore() {
        return store;
    }

    public int getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(int deadLine) {
        this.deadLine = deadLine;
    }

    public List<CartDTOSBean> getCartDTOS() {
        return cartDTOS;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getCode() {
        return code;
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

    public String getOrderSn() {
        return orderSn;
    }

    public String getCtime() {
        return ctime;
    }

    public String getFetchTypeDescription() {
        return fetchTypeDescription;
    }

    public String getFetchTime() {
        return fetchTime;
    }

    /**
     * One goods line of the order.
     */
    public static class CartDTOSBean {
        private String gname;
        private String sideDish;
        private int amount;
        /**
         * The line price is BigDecimal, so compare it with compareTo; equals treats 8.0 and 8.00
         * as unequal.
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
