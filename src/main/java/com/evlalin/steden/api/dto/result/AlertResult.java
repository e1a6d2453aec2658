package com.evlalin.steden.api.dto.result;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.schema.AlertDto;

/**
 * Envelope holding at most one alert for the app.
 */
public class AlertResult extends Result {

    /**
     * Null when the server has no alert for the app.
     */
    @SerializedName("alert")
    private AlertDto alert;

    public AlertDto getAlert() {
        return alert;
    }
}
