/*
 * Pairs a name with a list of KetTakeFoodBeanSmall entries. The constructor keeps the given list
 * itself rather than a copy.
 */
package com.renravia.gfruser.bean;

import java.util.List;

//商家取货地点信息的详细类名
public class KetTakeFoodBean {
    String  name;
    List<KetTakeFoodBeanSmall> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<KetTakeFoodBeanSmall> getList() {
        return list;
    }

    public void setList(List<KetTakeFoodBeanSmall> list) {
        this.list = list;
    }

    public KetTakeFoodBean(String name, List<KetTakeFoodBeanSmall> list) {
        this.name = name;
        this.list = list;
    }
}
