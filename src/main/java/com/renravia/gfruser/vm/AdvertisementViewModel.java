package com.renravia.gfruser.vm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.renravia.gfruser.model.Advertisement;
import com.renravia.gfruser.repository.AdvertisementRepository;
import com.renravia.gfruser.repository.Resource;

public class AdvertisementViewModel extends ViewModel {
    private LiveData<Resource<Advertisement>> advertisement;

    private AdvertisementRepository advertisementRepository;

    /**
     * The repository is supplied from outside so the factory decides which instance this model
     * reads from.
     */
    public AdvertisementViewModel(AdvertisementRepository advertisementRepository) {
        this.advertisementRepository = advertisementRepository;
    }

    /**
     * The value from the repository's LiveData is read once and discarded; nothing is stored or
     * observed here.
     */
    public void loadAdvertisement() {
        advertisementRepository.loadAdvertisement().getValue();
    }

    public LiveData<Resource<Advertisement>> getAdvertisement() {
        return advertisement;
    }
}
