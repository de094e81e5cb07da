/*
 * Room DAO that looks up one advertisement row by its id and returns it as observable LiveData.
 */
package com.renravia.gfruser.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import com.renravia.gfruser.model.Advertisement;

@Dao
public interface AdvertisementDao {

    @Query("SELECT * FROM advertisements WHERE id = :id")
    LiveData<Advertisement> getAdvertisement(String id);
}
