/*
 * Gson form of one emergency services message from P2000ViewResult: date, title, description,
 * extra info text, a link and an optional location.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One emergency services message.
 */
public class P2000ItemDto {

    /**
     * Gson turns the JSON value into a Date using the date format of the Gson instance that reads
     * it.
     */
    @SerializedName("date")
    private Date date;

    @SerializedName("description")
    private String description;

    @SerializedName("id")
    private Long id;

    @SerializedName("info_text")
    private String infoText;

    /**
     * Boxed, so a message without a location has null coordinates.
     */
    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    public Date getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public Long getId() {
        return id;
    }

    public String getInfoText() {
        return infoText;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
