/*
 * Pairs a name with a list of PackageItemData. Both come from the constructor, which keeps the
 * caller's list rather than copying it.
 */
package com.renravia.gfruser.bean;

import java.util.List;

public class PackageListData {
    String  name;
    List<PackageItemData> list;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<PackageItemData> getList() {
        return list;
    }

    public void setList(List<PackageItemData> list) {
        this.list = list;
    }

    public PackageListData(String name, List<PackageItemData> list) {
        this.name = name;
        this.list = list;
    }
}
