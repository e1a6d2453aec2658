/*
 * Gson envelope listing the language variants of an app, one LanguageDataDto each.
 */
package com.evlalin.steden.api.dto.result;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.schema.LanguageDataDto;

import java.util.List;

public class LanguageResult extends Result {

    /**
     * Null, not empty, when the key is absent.
     */
    @SerializedName("apps")
    private List<LanguageDataDto> apps;

    public List<LanguageDataDto> getApps() {
        return apps;
    }
}
