package com.renravia.gfruser.repo;

import com.renravia.gfruser.api.ApiResponseV2;

/**
 * 一次请求的结果：成功时 body 为接口返回，失败时 errorMessage 说明原因
 */
public class ApiResponse2<T> {

    public final ApiResponseV2<T> body;
    public final String errorMessage;

    public ApiResponse2(ApiResponseV2<T> body) {
        this.body = body;
        this.errorMessage = body.getCode() == 200 ? null : body.getMsg();
    }

    public ApiResponse2(Throwable error) {
        this.body = null;
        this.errorMessage = error.getMessage();
    }

    public boolean isSuccessful() {
        return body != null && body.getCode() == 200;
    }
}
