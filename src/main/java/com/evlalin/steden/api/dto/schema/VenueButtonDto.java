/*
 * Describes one venue button read from JSON by Gson, matched by the @SerializedName keys and read
 * back through plain getters. Every field is boxed, so an absent key comes back as null.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

public class VenueButtonDto {
    @SerializedName("action")
    protected String action;

    @SerializedName("icon")
    protected String icon;

    @SerializedName("id")
    protected Long id;

    @SerializedName("label")
    protected String label;

    /**
     * This is a boxed Long, so a button sent without an order key gives null; code that sorts by
     * it must handle that case.
     */
    @SerializedName("order")
    protected Long order;

    @SerializedName("value")
    protected String value;

    public String getAction(){
        return action;
    }

    public String getIcon(){
        return icon;
    }

    public Long getId(){
        return id;
    }

    public String getLabel(){
        return label;
    }

    public Long getOrder(){
        return order;
    }

    public String getValue(){
        return value;
    }
}
