/*
 * Room entity for transfer_rider_table whose only column is an integer id.
 */
package com.renravia.gfruser.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 表 transfer_rider_table 的一行
 */
@Entity(tableName = "transfer_rider_table")
public class TransferUser {

    /**
     * With autoGenerate, Room assigns the id on insert when it is 0.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
}
