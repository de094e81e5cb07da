/*
 * Holds one order row: id, message, total, status code and description, remaining payment seconds,
 * an area with a picture, and its goods lines. deadLine is the only field with a setter.
 */
package com.renravia.gfruser.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * One order in the delivery order list (order/list).
 */
public class OrderListData {
    private int id;
    private String orderMsg;
    private BigDecimal totalPrice;
    /**
     * orderStatus is a String, so compare it with equals; == on strings tests identity.
     */
    private String orderStatus;
    private String orderStatusDesc;
    private int deadLine; //剩余支付时间，秒
    /**
     * areaDTO stays null unless assigned, so check it before calling getAddressPic.
     */
    private AreaDTOBean areaDTO;
    private List<CartDTOListBean> cartDTOList;

    public int getId() {
        return id;
    }

    public String getOrderMsg() {
        return orderMsg;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderStatusDesc() {
        return orderStatusDesc;
    }

    public int getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(int deadLine) {
        // Stores any int; nothing here stops the value at 0.
        this.deadLine = deadLine;
    }

    public AreaDTOBean getAreaDTO() {
        return areaDTO;
    }

    public List<CartDTOListBean> getCartDTOList() {
        return cartDTOList;
    }

    /**
     * The order's delivery area.
     */
    public static class AreaDTOBean {
        private String addressPic;

        public String getAddressPic() {
            return addressPic;
        }
    }

    /**
     * One goods line of the order; sent in the "comment_data" extra, hence Serializable.
     */
    public static class CartDTOListBean implements Serializable {
        /**
         * Any field added to this Serializable type must also be Serializable, or writing the
         * object throws NotSerializableException. String and int already are.
         */
        private String gname;
        private String sideDish;
        private int amount;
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

        public String getPic() {
            return pic;
        }
    }
}
