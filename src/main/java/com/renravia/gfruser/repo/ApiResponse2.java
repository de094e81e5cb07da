/*
 * Holds either an API body or an error message; it counts as successful only when a body exists
 * and its code is 200.
 */
package com.renravia.gfruser.repo;

import com.renravia.gfruser.api.ApiResponseV2;

/**
 * 一次请求的结果：成功时 body 为接口返回，失败时 errorMessage 说明原因
 */
public class ApiResponse2<T> {

    public ApiResponseV2<T> body;
    public String errorMessage;

    public boolean isSuccessful() {
        return body != null && body.getCode() == 200;
    }
}
