/*
 * Holds a person profile read from JSON via Gson as public fields without getters: name parts,
 * headline, industry, picture and profile URLs, a nested LinkedInLocationDto and two lists of
 * LinkedInPositionDto.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LinkedInPersonDto {

    

    @SerializedName("first_name")
    public String firstName;

    public String headline;

    public String industry;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("linkedin_profile_id")
    public String linkedInId;

    public LinkedInLocationDto location;

    @SerializedName("picture_url")
    public String pictureUrl;

    @SerializedName("profile_url")
    public String publicProfileUrl;


    /**
     * This list and threePastPositions have no initializer, so each is null when its key is
     * absent.
     */
    @SerializedName("three_current_positions")
    public ArrayList<LinkedInPositionDto> threeCurrentPositions;


    @SerializedName("three_past_positions")
    public ArrayList<LinkedInPositionDto> threePastPositions;
}
