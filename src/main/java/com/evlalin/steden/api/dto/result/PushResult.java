/*
 * Gson answer to a push registration: the device id the server returns and whether push got
 * registered.
 */
package com.evlalin.steden.api.dto.result;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.Result;

public class PushResult extends Result {

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("registered_push")
    private boolean registeredPush;

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * False when the key is absent.
     */
    public boolean isRegisteredPush() {
        return registeredPush;
    }
}
