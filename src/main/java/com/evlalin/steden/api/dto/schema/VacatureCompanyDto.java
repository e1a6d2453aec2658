/*
 * Holds the company behind a vacancy as read from JSON via Gson: a Long id, an identifier, a name,
 * and culture and profile texts. VacatureDto nests it under its company key.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

public class VacatureCompanyDto {

    @SerializedName("culture")
    protected String culture;

    /**
     * A Long, so it is null rather than 0 when the JSON omits the id.
     */
    @SerializedName("id")
    protected Long id;

    @SerializedName("identifier")
    protected String identifier;

    @SerializedName("name")
    protected String name;

    @SerializedName("profile")
    protected String profile;


    /**
     * 
     * @return
     *     The culture
     */
    public String getCulture() {
        return culture;
    }

    

    /**
     * 
     * @return
     *     The id
     */
    public Long getId() {
        return id;
    }

    

    /**
     * 
     * @return
     *     The identifier
     */
    public String getIdentifier() {
        return identifier;
    }

    

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    

    /**
     * 
     * @return
     *     The profile
     */
    public String getProfile() {
        return profile;
    }

    
}
