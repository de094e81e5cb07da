/*
 * Runs one network call when it is constructed and exposes the outcome as LiveData of Resource.
 * Subclasses supply createCall and updateDb. The constructor sets a loading state, then post
 * subscribes to the call. On success the processed body goes to updateDb on the disk executor, and
 * success is posted on the main thread afterwards. On failure onFetchFailed runs and an error
 * carrying the response's message is set.
 */
package com.renravia.gfruser.model;

import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.renravia.gfruser.repo.ApiResponse2;
import com.renravia.gfruser.utils.AppExecutors;

import java.util.Objects;

public abstract class PostResource2<RequestType> {
    private final AppExecutors appExecutors;

    private final MediatorLiveData<Resource<RequestType>> result = new MediatorLiveData<>();

    /**
     * Must run on the main thread because setValue is called directly. createCall is invoked from
     * here, so fields a subclass assigns in its own constructor are not yet set when it runs.
     */
    @MainThread
    PostResource2(AppExecutors appExecutors) {
        this.appExecutors = appExecutors;
        result.setValue(Resource.loading(null));
        post();
    }

    @MainThread
    private void setValue(Resource<RequestType> newValue) {
        // Equal values are skipped, so observers are not notified twice with the same state.
        if (!Objects.equals(result.getValue(), newValue)) {
            result.setValue(newValue);
        }
    }

    protected void onFetchFailed() {
    }

    protected abstract void updateDb(RequestType item);

    protected abstract LiveData<ApiResponse2<RequestType>> createCall();

    protected RequestType processResponse(ApiResponse2<RequestType> response) {
        return response.body != null ? response.body.getData() : null;
    }

    private void post() {
        LiveData<ApiResponse2<RequestType>> apiResponse = createCall();
        result.addSource(apiResponse, response -> {
            if (response.isSuccessful()) {
                // updateDb runs off the main thread, and success is published only after it
                // returns, so observers see data that is already stored.
                appExecutors.diskIO(() -> {
                    updateDb(processResponse(response));
                    appExecutors.mainThread(() -> setValue(Resource.success(response.body.getData())));
                });
            } else {
                onFetchFailed();
                setValue(Resource.error(response.errorMessage, null));
            }
        });
    }

    public LiveData<Resource<RequestType>> asLiveData() {
        return result;
    }
}
