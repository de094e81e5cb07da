/*
 * Carries membership data: a flag, start and end times held as strings, two Double amounts and
 * three more strings. Each has a plain getter and setter.
 */
package com.renravia.gfruser.bean;

public class MembershipInfo {

    /**
     * Primitive, so this reads false whenever it has never been set.
     */
    private boolean memberFlag; //是否是会员

    /**
     * The times are strings, so any comparison or date arithmetic needs parsing first.
     */
    private String startTime;   //会员开始时间
    private String endTime;     //会员结束时间
    /**
     * money and memberPrice are boxed Doubles, so they stay null when unset, and unboxing either
     * into a double then throws NullPointerException.
     */
    private Double money;    //会员总充值
    private Double memberPrice;  //会员累计消费金额
    private String useDiscount;
    private String memberDesc;
    private String memberUrl;


    public boolean isMemberFlag() {
        return memberFlag;
    }

    public void setMemberFlag(boolean memberFlag) {
        this.memberFlag = memberFlag;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public Double getMemberPrice() {
        return memberPrice;
    }

    public void setMemberPrice(Double memberPrice) {
        this.memberPrice = memberPrice;
    }

    public String getUseDiscount() {
        return useDiscount;
    }

    public void setUseDiscount(String useDiscount) {
        this.useDiscount = useDiscount;
    }

    public String getMemberDesc() {
        return memberDesc;
    }

    public void setMemberDesc(String memberDesc) {
        this.memberDesc = memberDesc;
    }


    public String getMemberUrl() {
        return memberUrl;
    }

    public void setMemberUrl(String memberUrl) {
        this.memberUrl = memberUrl;
    }
}
