package com.evlalin.steden.api.dto.result;

import com.google.gson.annotations.SerializedName;

/**
 * The lowest app version the server still supports and where to get a newer one.
 */
public class RequiredApiDto {

    /**
     * Where to get a newer version.
     */
    @SerializedName("url")
    private String url;

    /**
     * Kept as the text the server sends.
     */
    @SerializedName("version")
    private String version;

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }
}
