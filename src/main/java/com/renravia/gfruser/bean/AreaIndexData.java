package com.renravia.gfruser.bean;

/**
 * Area index data (goods/area_index); the app reads none of it.
 */
public class AreaIndexData {
}
