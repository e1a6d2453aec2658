package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

/**
 * The app a view opens: another city app, in a given language.
 */
public class ViewAppDto {

    @SerializedName("identifier")
    private String identifier;

    /**
     * Language of the app to open, as the server names it.
     */
    @SerializedName("language")
    private String language;

    @SerializedName("name")
    private String name;

    public String getIdentifier() {
        return identifier;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }
}
