/*
 * Immutable holder that pairs a Status with optional data and a message, where only the error
 * factory sets a message. equals and hashCode compare all three fields and the exact class, so a
 * model.Resource never equals a repository.Resource that holds the same values.
 */
package com.renravia.gfruser.repository;

import java.util.Objects;

/**
 * 带加载状态的数据：LOADING / SUCCESS / ERROR
 */
public class Resource<T> {

    public enum Status {
        SUCCESS, ERROR, LOADING
    }

    public final Status status;
    public final T data;
    public final String message;

    /**
     * Protected so that a subclass such as model.Resource can create instances.
     */
    protected Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using getClass instead of instanceof keeps equals symmetric between this class and its
        // subclasses.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Resource<?> resource = (Resource<?>) o;
        return status == resource.status
                && Objects.equals(data, resource.data)
                && Objects.equals(message, resource.message);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal resources get equal hashes.
        return Objects.hash(status, data, message);
    }
}
