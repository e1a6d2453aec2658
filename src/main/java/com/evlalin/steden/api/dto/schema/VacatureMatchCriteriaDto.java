package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

/**
 * One criterion a job is matched on, for example a region or a level of education.
 */
public class VacatureMatchCriteriaDto {

    /**
     * A primitive, so a missing id reads as 0.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("identifier")
    private String identifier;

    @SerializedName("name")
    private String name;

    /**
     * Free text from the server, not an enum, so unknown types still parse.
     */
    @SerializedName("type")
    private String type;

    @SerializedName("value")
    private String value;

    public long getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
