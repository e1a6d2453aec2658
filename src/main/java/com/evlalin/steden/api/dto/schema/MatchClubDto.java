/*
 * Holds one club taking part in a match, read from JSON via Gson: a Long id, a name and a logo as
 * a nested ImageDto. MatchDto refers to it for both the home and the away side.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

public class MatchClubDto {

    @SerializedName("id")
    protected Long id;

    @SerializedName("logo")
    protected ImageDto logo;

    @SerializedName("name")
    protected String name;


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
     *     The logo
     */
    public ImageDto getLogo() {
        return logo;
    }

    

    /**
     * 
     * @return
     *     The name
     */
    public String getName() {
        return name;
    }

    
}
