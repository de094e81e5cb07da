package com.renravia.gfruser.bean;

/**
 * One node of the address template tree; parentId 0 marks a top-level node.
 */
public class getAddressTemplateData {
    private int id;
    private int parentId;
    private String addressName;

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public String getAddressName() {
        return addressName;
    }
}
