/*
 * Builds AdvertisementViewModel instances for ViewModelProvider, handing each one the repository
 * given to the factory.
 */
package com.renravia.gfruser.vm;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.renravia.gfruser.repository.AdvertisementRepository;

public class AdvertisementViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private AdvertisementRepository advertisementRepository;

    public AdvertisementViewModelFactory(AdvertisementRepository advertisementRepository) {
        this.advertisementRepository = advertisementRepository;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is not checked: every request yields an AdvertisementViewModel, cast to T.
        return (T) new AdvertisementViewModel(advertisementRepository);
    }
}
