/*
 * Builds the advertisement repository and a view-model factory around it. The repository is made
 * from the advertisement DAO of the database returned by UserDatabase.getInstance and from
 * AppExecutors.getInstance(). provideAdvertisementViewModelFactory goes through
 * provideAdvertisementRepository, so both entry points use the same lookups.
 */
package com.renravia.gfruser;

import android.content.Context;

import com.renravia.gfruser.db.UserDatabase;
import com.renravia.gfruser.repository.AdvertisementRepository;
import com.renravia.gfruser.utils.AppExecutors;
import com.renravia.gfruser.vm.AdvertisementViewModelFactory;

public class Injection {

    public static AdvertisementRepository provideAdvertisementRepository(Context context) {
        // Only the application context is passed on, so an activity given as the argument is not
        // the context handed to the database.
        UserDatabase database = UserDatabase.getInstance(context.getApplicationContext());
        AppExecutors appExecutors = AppExecutors.getInstance();
        return AdvertisementRepository.getInstance(database.advertisementDao(), appExecutors);
    }

    public static AdvertisementViewModelFactory provideAdvertisementViewModelFactory(Context context) {
        AdvertisementRepository dataSource = provideAdvertisementRepository(context);
        return new AdvertisementViewModelFactory(dataSource);
    }
}
