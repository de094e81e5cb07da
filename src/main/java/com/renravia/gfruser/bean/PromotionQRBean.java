/*
 * Holds a public type string plus a nested value object with a url and three integer ids.
 */
package com.renravia.gfruser.bean;

public class PromotionQRBean {
    public String type;
    public Value value;

    public class Value {
        public String url;
        public int sid;
        public int rid;
        public int uid;   //自己推广的用户id
    }
}
