/*
 * Bundles what is read from JSON via Gson for one preload entry: a list of CookieDto values, a
 * JavaScript string and a Long id.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.IdentifiedEntity;

import java.util.LinkedList;
import java.util.List;

public class PreloadDto implements IdentifiedEntity {

    /**
     * Starts empty, so a missing cookies key gives an empty list rather than null.
     */
    @SerializedName("cookies")
    private List<CookieDto> cookies = new LinkedList<>();

    @SerializedName("id")
    private Long id;

    @SerializedName("javascript")
    private String javascript;


    /**
     * 
     * @return
     *     The cookies
     */
    public List<CookieDto> getCookies() {
        return cookies;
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
     *     The javascript
     */
    public String getJavascript() {
        return javascript;
    }

}
