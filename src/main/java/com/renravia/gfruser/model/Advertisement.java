/*
 * Room entity for the advertisements table that holds only a string primary key.
 */
package com.renravia.gfruser.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 本地缓存的广告（表 advertisements）
 */
@Entity(tableName = "advertisements")
public class Advertisement {

    @PrimaryKey
    @NonNull
    private String id = "";

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }
}
