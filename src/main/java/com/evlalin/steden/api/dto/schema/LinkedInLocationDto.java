/*
 * Holds a location read from JSON via Gson as public string fields without getters, and is nested
 * in LinkedInPersonDto.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

public class LinkedInLocationDto {

    


    public String address;

    @SerializedName("contact_info")
    public String contactInfo;


    public String country;

    public String description;

    public String name;

    @SerializedName("postal_code")
    public String postalCode;


}
