/*
 * Holds the contact person for a vacancy as read from JSON via Gson: name, function, email, phone,
 * social profile strings, a photo as a nested ImageDto, and an id and an identifier. VacatureDto
 * nests it under its contact key.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

public class VacatureContactDto {

    /**
     * Every contact channel is a plain string with no format checks. Any of them may be null when
     * its key is absent, so callers should check each one before offering it.
     */
    @SerializedName("email")
    protected String email;

    @SerializedName("facebook")
    protected String facebook;

    @SerializedName("function")
    protected String function;

    /**
     * A Long, so it is null when the key is absent.
     */
    @SerializedName("id")
    protected Long id;

    @SerializedName("identifier")
    protected String identifier;

    @SerializedName("linkedin")
    protected String linkedin;

    @SerializedName("name")
    protected String name;

    @SerializedName("phone")
    protected String phone;

    /**
     * Null when the contact has no photo key.
     */
    @SerializedName("photo")
    protected ImageDto photo;

    @SerializedName("twitter")
    protected String twitter;


    /**
     * 
     * @return
     *     The email
     */
    public String getEmail() {
        return email;
    }

    

    /**
     * 
     * @return
     *     The facebook
     */
    public String getFacebook() {
        return facebook;
    }

    

    /**
     * 
     * @return
     *     The function
     */
    public String getFunction() {
        return function;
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
     *     The identifier
     */
    public String getIdentifier() {
        return identifier;
    }

    

    /**
     * 
     * @return
     *     The linkedin
     */
    public String getLinkedin() {
        return linkedin;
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
     *     The phone
     */
    public String getPhone() {
        return phone;
    }

    

    /**
     * 
     * @return
     *     The photo
     */
    public ImageDto getPhoto() {
        return photo;
    }

    

    /**
     * 
     * @return
     *     The twitter
     */
    public String getTwitter() {
        return twitter;
    }

   
}
