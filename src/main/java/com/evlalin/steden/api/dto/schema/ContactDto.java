/*
 * Gson form of one contact from ContactViewResult: name, function, postal address, e-mail, phone,
 * website and social profiles. Every field but id is a string that is null when the JSON lacks its
 * key.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

/**
 * One person in a contacts view.
 */
public class ContactDto {

    @SerializedName("address")
    private String address;

    @SerializedName("city")
    private String city;

    @SerializedName("country")
    private String country;

    @SerializedName("description")
    private String description;

    @SerializedName("email")
    private String email;

    /**
     * Facebook comes as both an id and a URL, read from separate keys, so either may be present
     * without the other.
     */
    @SerializedName("facebook_id")
    private String facebookId;

    @SerializedName("facebook_url")
    private String facebookUrl;

    /**
     * First and last name arrive separately; this DTO holds no combined name.
     */
    @SerializedName("first_name")
    private String firstName;

    @SerializedName("function")
    private String function;

    /**
     * A boxed Long that is null when absent; unboxing it to a primitive long, the type
     * ActivityHost.openContactAction takes, throws on null.
     */
    @SerializedName("id")
    private Long id;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("phone")
    private String phone;

    /**
     * Twitter likewise has a handle and a URL, read from separate keys.
     */
    @SerializedName("twitter_handle")
    private String twitterHandle;

    @SerializedName("twitter_url")
    private String twitterUrl;

    @SerializedName("website")
    private String website;

    /**
     * Read from the zipcode key; together with address, city and country it forms the postal
     * address.
     */
    @SerializedName("zipcode")
    private String zipcode;

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFunction() {
        return function;
    }

    public Long getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public String getWebsite() {
        return website;
    }

    public String getZipcode() {
        return zipcode;
    }
}
