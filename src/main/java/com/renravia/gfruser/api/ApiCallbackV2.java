/*
 * Receives either a transport failure or a parsed ApiResponseV2 for one request.
 */
package com.renravia.gfruser.api;

import java.io.IOException;

public interface ApiCallbackV2<T> {
    void onFailure(IOException e);

    void onResponse(ApiResponseV2<T> apiResponse);
}
