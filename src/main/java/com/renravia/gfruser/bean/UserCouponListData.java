package com.renravia.gfruser.bean;

/**
 * A user's coupon (user_coupon/list); status true means usable now.
 */
public class UserCouponListData {
    private int id;
    private int uid;
    private String type; //DISCOUNT 折扣券
    private String couponName;
    private int num;
    private int threshold; //满多少可用
    private double amount; //减免金额
    private double discount; //折扣，0.55 即五五折
    private String discountRemark;
    private String useTime;
    private String startTime;
    private String endTime;
    private String goodsIds; //可用商品id
    private boolean status;
    private String remark;
    private boolean used;
    private boolean expired;

    public UserCouponListData(int id, int uid, String type, String couponName, int num, int threshold,
                              double amount, double discount, String discountRemark, String useTime,
                              String startTime, String endTime, String goodsIds, boolean status,
                              String remark, boolean used, boolean expired) {
        this.id = id;
        this.uid = uid;
        this.type = type;
        this.couponName = couponName;
        this.num = num;
        this.threshold = threshold;
        this.amount = amount;
        this.discount = discount;
        this.discountRemark = discountRemark;
        this.useTime = useTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.goodsIds = goodsIds;
        this.status = status;
        this.remark = remark;
        this.used = used;
        this.expired = expired;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCouponName() {
        return couponName;
    }

    public double getDiscount() {
        return discount;
    }

    public String getDiscountRemark() {
        return discountRemark;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }
}
