/*
 * Holds one store order row: id, fetch type text, creation time, store, status code and
 * description, total, remaining payment seconds, serial number and goods lines. deadLine is the
 * only field with a setter.
 */
package com.renravia.gfruser.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * One order in the store order list (order/listDinein).
 */
public class StoreOrderListData {
    private int id;
    private String fetchTypeDescription;
    private String ctime;
    private Store store;
    /**
     * orderStatus is a String, so compare it with equals, not ==.
     */
    private String orderStatus;
    private String orderStatusDesc;
    private BigDecimal totalPrice;
    private int deadLine; //剩余支付时间，秒
    private String serialNumber;
    /**
     * The getter returns the stored list itself, and it is null if never assigned.
     */
    private List<CartDTOListBean> cartDTOList;

    public int getId() {
        return id;
    }

    public String getFetchTypeDescription() {
        return fetchTypeDescription;
    }

    public String getCtime() {
        return ctime;
    }

    public Store getStore() {
        return store;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderStatusDesc() {
        return orderStatusDesc;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public int getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(int deadLine) {
        this.deadLine = deadLine;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public List<CartDTOListBean> getCartDTOList() {
        return cartDTOList;
    }

    /**
     * One goods line of the order; sent in the "comment_data" extra, hence Serializable.
     */
    public static class CartDTOListBean implements Serializable {
        /**
         * This type holds only gname and pic, fewer fields than the delivery list's line type. Any
         * field added here must also be Serializable, or writing the object fails with
         * NotSerializableException.
         */
        private String gname;
        private String pic;

        public String getGname() {
            return gname;
        }

        public String getPic() {
            return pic;
        }
    }
}
