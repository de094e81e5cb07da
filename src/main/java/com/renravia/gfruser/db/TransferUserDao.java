/*
 * Room DAO for the transfer_rider_table: single and bulk inserts, clearing the table, and reading
 * all rows either as observable LiveData or as a blocking list.
 */
package com.renravia.gfruser.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.renravia.gfruser.model.TransferUser;

import java.util.List;

@Dao
public interface TransferUserDao {

    @Insert
    void insert(TransferUser transferUser);

    @Query("DELETE FROM transfer_rider_table")
    void deleteAll();

    /**
     * Emits the rows ordered by ascending id and re-emits whenever the table changes.
     */
    @Query("SELECT * FROM transfer_rider_table ORDER BY id ASC")
    LiveData<List<TransferUser>> getAllTransferRider();

    @Insert
    void insertAll(List<TransferUser> transferUsers);

    /**
     * Returns a plain list instead of LiveData, so the call blocks until the query finishes.
     */
    @Query("SELECT * FROM transfer_rider_table DESC")
    List<TransferUser> loadAllTransferRider();
}
