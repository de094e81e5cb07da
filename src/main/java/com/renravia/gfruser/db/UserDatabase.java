package com.renravia.gfruser.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.renravia.gfruser.model.Advertisement;

/**
 * 应用本地数据库；实现类 UserDatabase_Impl 以源码形式保存（构建中没有 Room 注解处理器）
 */
@Database(entities = {Advertisement.class}, version = 1, exportSchema = false)
public abstract class UserDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "gfruser.db";

    private static volatile UserDatabase sInstance;

    public abstract AdvertisementDao advertisementDao();

    public static UserDatabase getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UserDatabase.class) {
                if (sInstance == null) {
                    sInstance = Room.databaseBuilder(context.getApplicationContext(), UserDatabase.class, DATABASE_NAME)
                            .build();
                }
            }
        }
        return sInstance;
    }
}
