/*
 * Holds the advertisement LiveData for a screen: loadAdvertisement fetches it from the repository
 * given at construction, and getAdvertisement returns it for observing.
 */
package com.renravia.gfruser.vm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.renravia.gfruser.model.Advertisement;
import com.renravia.gfruser.repository.AdvertisementRepository;
import com.renravia.gfruser.repository.Resource;

public class AdvertisementViewModel extends ViewModel {
    /**
     * Null until loadAdvertisement runs, so getAdvertisement must be called after it.
     */
    private LiveData<Resource<Advertisement>> advertisement;

    private AdvertisementRepository advertisementRepository;

    public AdvertisementViewModel(AdvertisementRepository advertisementRepository) {
        this.advertisementRepository = advertisementRepository;
    }

    /**
     * Keeps the repository's LiveData, which getAdvertisement hands to the screen to observe.
     */
    public void loadAdvertisement() {
        // Each call stores a new LiveData, and observers of the old one are not moved to it.
        advertisement = advertisementRepository.loadAdvertisement();
    }

    public LiveData<Resource<Advertisement>> getAdvertisement() {
        return advertisement;
    }
}
