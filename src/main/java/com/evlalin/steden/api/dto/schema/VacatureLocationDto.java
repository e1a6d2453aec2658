/*
 * Holds one location read from JSON by Gson, which puts each value into the field whose
 * @SerializedName matches its key. There are no setters, so values come only from that reflection
 * or from code in this package or a subclass. Every field is a boxed type, so any key missing from
 * the JSON reads back as null, not zero.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

public class VacatureLocationDto{
    @SerializedName("address")
    protected String address;

    @SerializedName("city")
    protected String city;

    @SerializedName("country")
    protected String country;

    @SerializedName("geo_latitude")
    protected Double geoLatitude;

    @SerializedName("geo_longitude")
    protected Double geoLongitude;

    @SerializedName("id")
    protected Long id;

    @SerializedName("identifier")
    protected String identifier;

    @SerializedName("state")
    protected String state;

    /**
     * The key here is zip_code, while VenueDto reads its zipcode field from a key spelled without
     * the underscore.
     */
    @SerializedName("zip_code")
    protected String zipCode;


    public String getAddress(){
        return address;
    }

    public String getCity(){
        return city;
    }

    public String getCountry(){
        return country;
    }

    public Double getGeoLatitude(){
        return geoLatitude;
    }

    public Double getGeoLongitude(){
        return geoLongitude;
    }

    public Long getId(){
        return id;
    }

    public String getIdentifier(){
        return identifier;
    }

    public String getState(){
        return state;
    }

    public String getZipCode(){
        return zipCode;
    }
}
