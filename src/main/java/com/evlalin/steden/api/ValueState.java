package com.evlalin.steden.api;

/**
 * Wraps a value with flags saying whether the request succeeded and whether it was canceled.
 */
public class ValueState<T> {

    private boolean success;
    private boolean canceled = false;
    private T value;

    public ValueState(T value, boolean success, boolean canceled) {
        this.value = value;
        this.success = success;
        this.canceled = canceled;
    }

    /**
     * Leaves value null, so callers should check isSuccess before using getValue.
     */
    public ValueState(boolean success, boolean canceled) {
        this.success = success;
        this.canceled = canceled;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getValue() {
        return value;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
