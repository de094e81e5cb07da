/*
 * Room DAO for RiderTable that inserts, updates, clears, and observes a single stored rider row.
 */
package com.renravia.gfruser.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.renravia.gfruser.model.User;

@Dao
public interface UserDao {

    /**
     * IGNORE drops an insert whose primary key already exists without error, so changing an
     * existing row needs update.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(User user);

    @Update
    void update(User user);

    @Query("DELETE FROM RiderTable")
    void deleteAll();

    /**
     * Only one row is read, even if the table holds several.
     */
    @Query("SELECT * FROM RiderTable limit 1")
    LiveData<User> loadRider();
}
