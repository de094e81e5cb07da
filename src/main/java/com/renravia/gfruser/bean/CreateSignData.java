/*
 * Getters only: each value stays the string the server sent, with no parsing, so timeStamp is text
 * rather than a number.
 */
package com.renravia.gfruser.bean;

/**
 * Payment parameters: the Alipay order string, or the WeChat PayReq fields.
 */
public class CreateSignData {
    private String alipay;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    public String getAlipay() {
        return alipay;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
