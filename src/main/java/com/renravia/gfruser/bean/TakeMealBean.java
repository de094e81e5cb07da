package com.renravia.gfruser.bean;

import java.util.List;

/**
 * An order ready to be fetched (order/take_meal).
 */
public class TakeMealBean {
    private int id;
    private String orderSn;
    private String takeMealMsg;
    private OrderAddressDTOBean orderAddressDTO;
    private List<CartDTOListBean> cartDTOList;

    public int getId() {
        return id;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getTakeMealMsg() {
        return takeMealMsg;
    }

    public OrderAddressDTOBean getOrderAddressDTO() {
        return orderAddressDTO;
    }

    public List<CartDTOListBean> getCartDTOList() {
        return cartDTOList;
    }

    /**
     * Delivery address of the order.
     */
    public static class OrderAddressDTOBean {
        private String address;
        private String houseNumber;
        private String phone;
        private String contacts;

        public String getAddress() {
            return address;
        }

        public String getHouseNumber() {
            return houseNumber;
        }

        public String getPhone() {
            return phone;
        }

        public String getContacts() {
            return contacts;
        }
    }

    /**
     * One goods line of the order.
     */
    public static class CartDTOListBean {
        private String pic;
        private String gname;
        private int amount;

        public String getPic() {
            return pic;
        }

        public String getGname() {
            return gname;
        }

        public int getAmount() {
            return amount;
        }
    }
}
