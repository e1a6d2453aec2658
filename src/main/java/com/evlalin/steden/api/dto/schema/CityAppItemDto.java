/*
 * Holds one city app listing read from JSON via Gson: store identifiers, an icon, screenshots, a
 * text description and a map position given as latitude and longitude. Each field has a getter and
 * none has a setter.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CityAppItemDto {

    /**
     * appStoreId and googlePlayId are separate strings, and either may be null when its key is
     * absent, so a listing can carry one without the other.
     */
    @SerializedName("app_store_id")
    private String appStoreId;

    @SerializedName("description")
    private String description;

    @SerializedName("google_play_id")
    private String googlePlayId;

    @SerializedName("icon")
    private ImageDto icon;

    /**
     * A primitive long, so a missing id reads as 0.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("identifier")
    private String identifier;

    @SerializedName("info_text")
    private String infoText;

    /**
     * Latitude and longitude are primitive doubles, so a listing without them reads as 0.0, 0.0.
     * That value cannot be told apart here from a real position at that point.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    @SerializedName("name")
    private String name;

    /**
     * Starts as an empty ArrayList, so a missing screenshots key yields an empty list. The getter
     * returns this same list.
     */
    @SerializedName("screenshots")
    private List<ImageDto> screenshots = new ArrayList<ImageDto>();


    /**
     * 
     * @return
     *     The appStoreId
     */
    public String getAppStoreId() {
        return appStoreId;
    }

    

    /**
     * 
     * @return
     *     The description
     */
    public String getDescription() {
        return description;
    }

    

    /**
     * 
     * @return
     *     The googlePlayId
     */
    public String getGooglePlayId() {
        return googlePlayId;
    }

    

    /**
     * 
     * @return
     *     The icon
     */
    public ImageDto getIcon() {
        return icon;
    }

    

    /**
     * 
     * @return
     *     The id
     */
    public long getId() {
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
     *     The infoText
     */
    public String getInfoText() {
        return infoText;
    }

    

    /**
     * 
     * @return
     *     The latitude
     */
    public double getLatitude() {
        return latitude;
    }

    

    /**
     * 
     * @return
     *     The longitude
     */
    public double getLongitude() {
        return longitude;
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
     *     The screenshots
     */
    public List<ImageDto> getScreenshots() {
        return screenshots;
    }

    
}
