/*
 * Subclass of the repository Resource whose factories return this type, keeping the same status,
 * data and message fields.
 */
package com.renravia.gfruser.model;

/**
 * PostResource2 使用的 Resource：与 repository.Resource 相同，工厂方法返回本类型
 */
public class Resource<T> extends com.renravia.gfruser.repository.Resource<T> {

    /**
     * Private, so instances come only from the three factory methods below.
     */
    private Resource(Status status, T data, String message) {
        super(status, data, message);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    /**
     * The message comes first and the data second, the reverse of the constructor's order.
     */
    public static <T> Resource<T> error(String msg, T data) {
        return new Resource<>(Status.ERROR, data, msg);
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, data, null);
    }
}
