/*
 * Holds one language option read from JSON via Gson: an identifier, a name, a language string, a
 * gan string and a default flag.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

public class LanguageDataDto {

    @SerializedName("gan")
    private String gan;

    @SerializedName("identifier")
    private String identifier;

    /**
     * A primitive boolean, so a language without the is_default key reads as not default.
     */
    @SerializedName("is_default")
    private boolean isDefault;

    @SerializedName("language")
    private String language;

    @SerializedName("name")
    private String name;


    /**
     * 
     * @return
     *     The gan
     */
    public String getGan() {
        return gan;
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
     *     The isDefault
     */
    public boolean getIsDefault() {
        return isDefault;
    }

    

    /**
     * 
     * @return
     *     The language
     */
    public String getLanguage() {
        return language;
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
     * Returns the same field as getIsDefault, so either accessor can be used and both always
     * agree.
     */
    public boolean isDefault() {
        return isDefault;
    }
}
