package com.evlalin.steden.api;

/**
 * Wraps a value with flags saying whether the request succeeded and whether it is valid.
 */
public class ValueState<T> {

    private boolean success;
    private boolean valid = false;
    private T value;

    public ValueState(T value, boolean success, boolean valid) {
        this.value = value;
        this.success = success;
        this.valid = valid;
    }

    /**
     * Leaves value null, so callers should check isValid before using getValue.
     */
    public ValueState(boolean success, boolean valid) {
        this.success = success;
        this.valid = valid;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getValue() {
        return value;
    }

    public boolean isValid() {
        return valid;
    }
}
