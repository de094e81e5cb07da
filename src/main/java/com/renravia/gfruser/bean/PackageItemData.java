package com.renravia.gfruser.bean;

/**
 * An entry of PackageListData's list; no field is read.
 */
public class PackageItemData {
}
