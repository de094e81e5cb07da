/*
 * Holds three URL strings and an advert flag, each with a plain getter and setter. The no-argument
 * constructor leaves the URLs null and the flag false until they are set.
 */
package com.renravia.gfruser.bean;

public class AppConfig {
    private String memberUrl;
    private String serviceUrl;
    private String privateUrl;
    /**
     * Primitive, so this reads false for as long as it has never been set.
     */
    private boolean advertFlag;


    public AppConfig() {
    }
    public String getMemberUrl() {
        return memberUrl;
    }

    public void setMemberUrl(String memberUrl) {
        this.memberUrl = memberUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getPrivateUrl() {
        return privateUrl;
    }

    public void setPrivateUrl(String privateUrl) {
        this.privateUrl = privateUrl;
    }

    public boolean isAdvertFlag() {
        return advertFlag;
    }

    public void setAdvertFlag(boolean advertFlag) {
        this.advertFlag = advertFlag;
    }


}
