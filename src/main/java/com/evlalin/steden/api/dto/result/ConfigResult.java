/*
 * Gson envelope of an app's configuration: the app itself and the views that send push messages.
 */
package com.evlalin.steden.api.dto.result;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.schema.AppDto;

import java.util.LinkedList;
import java.util.List;

public class ConfigResult extends Result {

    /**
     * Null when the response has no app key.
     */
    @SerializedName("app")
    private AppDto app;

    /**
     * Identifiers of the views the device receives push messages for.
     */
    @SerializedName("push")
    private List<String> push = new LinkedList<>();

    public AppDto getApp() {
        return app;
    }

    /**
     * An empty list when the key is absent.
     */
    public List<String> getPush() {
        return push;
    }
}
