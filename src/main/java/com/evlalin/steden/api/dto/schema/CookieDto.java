/*
 * Describes one cookie as read from JSON via Gson: its name and value plus the domain, path and
 * origin URL it belongs to, with an optional Long id. PreloadDto holds a list of these.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.IdentifiedEntity;

public class CookieDto implements IdentifiedEntity {

    @SerializedName("domain")
    private String domain;

    /**
     * A Long, so it stays null when the JSON has no id key.
     */
    @SerializedName("id")
    private Long id;

    @SerializedName("name")
    private String name;

    @SerializedName("origin_url")
    private String originUrl;

    @SerializedName("path")
    private String path;

    /**
     * Every attribute is kept as a raw string, and this class does no parsing or checking of
     * domain or path.
     */
    @SerializedName("value")
    private String value;


    /**
     * 
     * @return
     *     The domain
     */
    public String getDomain() {
        return domain;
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
     *     The name
     */
    public String getName() {
        return name;
    }

    

    /**
     * 
     * @return
     *     The originUrl
     */
    public String getOriginUrl() {
        return originUrl;
    }

    

    /**
     * 
     * @return
     *     The path
     */
    public String getPath() {
        return path;
    }

    

    /**
     * 
     * @return
     *     The value
     */
    public String getValue() {
        return value;
    }

    
}
