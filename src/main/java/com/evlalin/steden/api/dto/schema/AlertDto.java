/*
 * Holds one alert read from JSON via Gson, with its image nested as an ImageDto and every other
 * field a plain value behind a getter.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

public class AlertDto {

    /**
     * An int, so an alert whose JSON lacks an id reads as 0 rather than null.
     */
    @SerializedName("id")
    private int id;

    /**
     * Null when the JSON has no image key, so callers of getImage must check before use.
     */
    @SerializedName("image")
    private ImageDto image;

    @SerializedName("label")
    private String label;

    @SerializedName("text")
    private String text;

    @SerializedName("title")
    private String title;

    @SerializedName("website")
    private String website;


    /**
     * 
     * @return
     *     The id
     */
    public int getId() {
        return id;
    }

    

    /**
     * 
     * @return
     *     The image
     */
    public ImageDto getImage() {
        return image;
    }

    

    /**
     * 
     * @return
     *     The label
     */
    public String getLabel() {
        return label;
    }

    

    /**
     * 
     * @return
     *     The text
     */
    public String getText() {
        return text;
    }

    

    /**
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    

    /**
     * 
     * @return
     *     The website
     */
    public String getWebsite() {
        return website;
    }

    
}
