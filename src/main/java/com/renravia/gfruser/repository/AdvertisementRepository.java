/*
 * Process-wide repository that turns the cached row for the current advertisement into LiveData of
 * Resource. The advertisement id is read from the static AdvertisementApi.advertisementBean on
 * each loadAdvertisement call, and the row is fetched through the LiveData that AdvertisementDao
 * returns.
 */
package com.renravia.gfruser.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.renravia.gfruser.api.AdvertisementApi;
import com.renravia.gfruser.db.AdvertisementDao;
import com.renravia.gfruser.model.Advertisement;
import com.renravia.gfruser.utils.AppExecutors;

/**
 * 广告数据仓库：从本地库读取当前广告（AdvertisementApi.advertisementBean）的缓存记录
 */
public class AdvertisementRepository {

    /**
     * Volatile, so that the double-checked lock in getInstance sees a fully built instance.
     */
    private static volatile AdvertisementRepository sInstance;

    private final AdvertisementDao advertisementDao;
    private final AppExecutors appExecutors;

    private AdvertisementRepository(AdvertisementDao advertisementDao, AppExecutors appExecutors) {
        this.advertisementDao = advertisementDao;
        this.appExecutors = appExecutors;
    }

    /**
     * The arguments are used only on the first call; later calls return the first instance and
     * ignore them.
     */
    public static AdvertisementRepository getInstance(AdvertisementDao advertisementDao, AppExecutors appExecutors) {
        if (sInstance == null) {
            synchronized (AdvertisementRepository.class) {
                if (sInstance == null) {
                    sInstance = new AdvertisementRepository(advertisementDao, appExecutors);
                }
            }
        }
        return sInstance;
    }

    /**
     * 先给出 LOADING，读库后给出 SUCCESS；没有当前广告或库中没有记录时给出 ERROR
     */
    public LiveData<Resource<Advertisement>> loadAdvertisement() {
        MediatorLiveData<Resource<Advertisement>> result = new MediatorLiveData<>();
        // LiveData.setValue must run on the main thread, so this method has to be called there.
        result.setValue(Resource.loading(null));
        // With no current advertisement, the result stops at ERROR and the database is never
        // queried.
        if (AdvertisementApi.advertisementBean == null) {
            result.setValue(Resource.error("暂无广告", null));
            return result;
        }
        // The bean's id is turned into the string key that the table uses.
        LiveData<Advertisement> dbSource = advertisementDao.getAdvertisement(String.valueOf(AdvertisementApi.advertisementBean.getId()));
        // Each value the DAO source emits while the result is observed replaces the current one: a
        // row gives SUCCESS and null gives ERROR.
        result.addSource(dbSource, advertisement -> result.setValue(advertisement != null
                ? Resource.success(advertisement)
                : Resource.error("暂无广告", null)));
        return result;
    }
}
