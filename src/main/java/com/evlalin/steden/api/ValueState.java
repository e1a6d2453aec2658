package com.evlalin.steden.api;

/**
 * Wraps a value with flags saying whether it came from a cache and whether it is valid.
 */
public class ValueState<T> {

    private boolean cached;
    private boolean valid = false;
    private T value;

    public ValueState(T value, boolean cached, boolean valid) {
        this.value = value;
        this.cached = cached;
        this.valid = valid;
    }

    /**
     * Leaves value null, so callers should check isValid before using getValue.
     */
    public ValueState(boolean cached, boolean valid) {
        this.cached = cached;
        this.valid = valid;
    }

    public boolean isCached() {
        return cached;
    }

    public T getValue() {
        return value;
    }

    public boolean isValid() {
        return valid;
    }
}
