/*
 * Gson envelope of the city list, with one AppDataDto per city.
 */
package com.evlalin.steden.api.dto.result;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.schema.AppDataDto;

import java.util.List;

public class CitiesResult extends Result {

    /**
     * There is no initializer here, so without the key this is null rather than empty.
     */
    @SerializedName("apps")
    private List<AppDataDto> apps;

    public List<AppDataDto> getApps() {
        return apps;
    }
}
