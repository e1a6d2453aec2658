/*
 * Gson form of one city from the city list, read into CitiesResult. When the JSON lacks a key,
 * boxed fields come back null and primitive ones come back as zero or false.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

/**
 * One city in the city list.
 */
public class AppDataDto {

    @SerializedName("country")
    private String country;

    @SerializedName("description")
    private String description;

    /**
     * Google Analytics tracking code of the city.
     */
    @SerializedName("gan")
    private String gan;

    @SerializedName("icon")
    private ImageDto icon;

    /**
     * This is a primitive, so a missing id reads as 0 rather than null.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("identifier")
    private String identifier;

    /**
     * Latitude and longitude are boxed, so a city without coordinates has null here, and unboxing
     * them while null throws.
     */
    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    @SerializedName("name")
    private String name;

    /**
     * Read from is_province; false when absent.
     */
    @SerializedName("is_province")
    private boolean province;

    public String getCountry() {
        return country;
    }

    public String getDescription() {
        return description;
    }

    public String getGan() {
        return gan;
    }

    public ImageDto getIcon() {
        return icon;
    }

    public long getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public boolean isProvince() {
        return province;
    }
}
