package com.evlalin.steden.util;

public class DoubleUtils {

    /**
     * A missing value counts as zero, so null gives false as well as 0.0.
     */
    public static boolean isNonZero(Double value) {
        // Compared as primitives, so -0.0 gives false and NaN gives true.
        return value != null && value.doubleValue() != 0.0;
    }
}
