/*
 * Holds one match read from JSON via Gson: the home and away clubs as nested MatchClubDto values,
 * a location string, start and end dates and a Long id. Each field has a getter and none has a
 * setter.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class MatchDto {

    /**
     * Either club is null when its key is absent, so callers must check before reading its name or
     * logo.
     */
    @SerializedName("away_team")
    protected MatchClubDto awayTeam;

    @SerializedName("end_date")
    protected Date endDate;

    @SerializedName("home_team")
    protected MatchClubDto homeTeam;

    @SerializedName("id")
    protected Long id;

    @SerializedName("location")
    protected String location;

    @SerializedName("start_date")
    protected Date startDate;


    /**
     * 
     * @return
     *     The awayTeam
     */
    public MatchClubDto getAwayTeam() {
        return awayTeam;
    }

    

    /**
     * 
     * @return
     *     The endDate
     */
    public Date getEndDate() {
        return endDate;
    }

    

    /**
     * 
     * @return
     *     The homeTeam
     */
    public MatchClubDto getHomeTeam() {
        return homeTeam;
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
     *     The location
     */
    public String getLocation() {
        return location;
    }

    

    /**
     * 
     * @return
     *     The startDate
     */
    public Date getStartDate() {
        return startDate;
    }

    
}
