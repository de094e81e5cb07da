/*
 * Holds a namel string and a price string. The constructor sets both, and setters can change them
 * afterwards.
 */
package com.renravia.gfruser.bean;

public class HotData {
    String namel;
    String price;

    public HotData(String namel, String price) {
        this.namel = namel;
        this.price = price;
    }

    public String getNamel() {
        return namel;
    }

    public void setNamel(String namel) {
        this.namel = namel;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
