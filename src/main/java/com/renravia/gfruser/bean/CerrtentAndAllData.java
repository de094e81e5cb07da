/*
 * Groups a takefood string, a list of OrderFoodListData and a price string. They are reached
 * through getters and setters and are set together by the all-field constructor.
 */
package com.renravia.gfruser.bean;

import java.util.List;

public class CerrtentAndAllData {
    String takefood; //商品堂食或外卖
    /**
     * The constructor stores the caller's list itself, so later changes to that list show through
     * getFoodList.
     */
    List<OrderFoodListData> foodList;  //订单商品详情列表
    String price;  //商品单价

    public String getTakefood() {
        return takefood;
    }

    public void setTakefood(String takefood) {
        this.takefood = takefood;
    }

    public List<OrderFoodListData> getFoodList() {
        return foodList;
    }

    public void setFoodList(List<OrderFoodListData> foodList) {
        this.foodList = foodList;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public CerrtentAndAllData(String takefood, List<OrderFoodListData> foodList, String price) {
        this.takefood = takefood;
        this.foodList = foodList;
        this.price = price;
    }
}
