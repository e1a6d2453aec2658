/*
 * Holds one ad group read from JSON by Gson, with each field bound to the snake_case key named in
 * its SerializedName annotation. The class has only getters, and its fields are private, so its
 * values come from deserialization alone.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class AdGroupDto {

    @SerializedName("id")
    private long id;

    @SerializedName("parent_identifier")
    private String parentIdentifier;

    @SerializedName("position")
    private long position;

    @SerializedName("title")
    private String title;

    /**
     * Starts as an empty list, so when the JSON has no view_identifiers key the getter yields an
     * empty list rather than null.
     */
    @SerializedName("view_identifiers")
    private List<String> viewIdentifiers = new LinkedList<String>();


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
     *     The parentIdentifier
     */
    public String getParentIdentifier() {
        return parentIdentifier;
    }

    

    /**
     * 
     * @return
     *     The position
     */
    public long getPosition() {
        return position;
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
     *     The viewIdentifiers
     */
    public List<String> getViewIdentifiers() {
        return viewIdentifiers;
    }

    
}
