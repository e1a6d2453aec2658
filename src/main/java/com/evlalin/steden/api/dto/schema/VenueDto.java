/*
 * Holds one venue as read from JSON by Gson, which matches each @SerializedName key to its field
 * by reflection. The venue also carries nested DTOs for images, coupons, movies, opening hours,
 * buttons and preload data. Because the class has an implicit no-arg constructor, Gson runs the
 * field initializers, so a list whose key is absent stays empty rather than null. A few fields are
 * primitives and cannot be null. No field has a setter, so reading a venue means calling the
 * getters after deserialization.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VenueDto {
    @SerializedName("address")
    protected String address;

    @SerializedName("book_url")
    protected String bookUrl;

    @SerializedName("category")
    protected String category;

    @SerializedName("category_icon")
    protected ImageDto categoryIcon;

    @SerializedName("city")
    protected String city;

    /**
     * This field is private, unlike most fields here, so subclasses cannot reach it directly and
     * must go through getCountry; the same holds for coupons, movies and buttons.
     */
    @SerializedName("country")
    private String country;

    /**
     * A missing coupons key leaves this empty list in place, but a JSON null still replaces it
     * with null, because Gson writes null into non-primitive fields.
     */
    @SerializedName("coupons")
    private List<CouponDto> coupons = new LinkedList<>();

    @SerializedName("description")
    protected String description;

    @SerializedName("email")
    protected String email;

    @SerializedName("facebook_id")
    protected String facebookId;

    @SerializedName("facebook_url")
    protected String facebookUrl;

    @SerializedName("free_spaces")
    protected Long freeSpaces;

    @SerializedName("icon")
    protected ImageDto icon;

    /**
     * The id is a primitive long, so a payload without an id gives 0 and that cannot be told apart
     * from a real id of 0.
     */
    @SerializedName("id")
    protected long id;

    @SerializedName("images")
    protected List<ImageDto> images = new LinkedList<>();

    @SerializedName("info_text")
    protected String infoText;

    @SerializedName("info_youtube_id")
    protected String infoYoutubeId;

    /**
     * The coordinates are primitive doubles, so a venue without them sits at 0.0, 0.0 instead of
     * null; ViewDto uses boxed Double for its own coordinates.
     */
    @SerializedName("latitude")
    protected double latitude;

    @SerializedName("longitude")
    protected double longitude;

    @SerializedName("menu_url")
    protected String menuUrl;

    @SerializedName("movies")
    private List<MovieDto> movies = new ArrayList<>();

    @SerializedName("name")
    protected String name;

    @SerializedName("opening_hours")
    protected List<OpeningHoursDto> openingHours = new LinkedList<>();

    @SerializedName("order")
    protected Long order;

    @SerializedName("phone")
    protected String phone;

    @SerializedName("preload")
    protected PreloadDto preload;

    @SerializedName("public_transit")
    protected String publicTransit;

    @SerializedName("share_text")
    protected String shareText;

    @SerializedName("share_url")
    protected String shareUrl;

    @SerializedName("stars")
    protected Long stars;

    @SerializedName("twitter_handle")
    protected String twitterHandle;

    @SerializedName("twitter_url")
    protected String twitterUrl;

    @SerializedName("url")
    protected String url;

    /**
     * The buttons list is created as an ArrayList while images, coupons and opening hours use
     * LinkedList; callers should not rely on fast indexed access for those.
     */
    @SerializedName("buttons")
    private List<VenueButtonDto> buttons = new ArrayList<>();

    /**
     * This is a primitive boolean, so an absent web_only key reads as false.
     */
    @SerializedName("web_only")
    protected boolean webOnly;

    @SerializedName("website")
    protected String website;

    /**
     * The key is zipcode with no underscore, unlike the zip_code key in VacatureLocationDto.
     */
    @SerializedName("zipcode")
    protected String zipcode;


    public String getAddress(){
        return address;
    }

    public String getBookUrl(){
        return bookUrl;
    }

    /**
     * Returns the field's own list rather than a copy, so adding to or removing from the result
     * changes this venue; the same holds for every list getter here.
     */
    public List<VenueButtonDto> getButtons(){
        return buttons;
    }

    public String getCategory(){
        return category;
    }

    public ImageDto getCategoryIcon(){
        return categoryIcon;
    }

    public String getCity(){
        return city;
    }

    public String getCountry(){
        return country;
    }

    public List<CouponDto> getCoupons(){
        return coupons;
    }

    public String getDescription(){
        return description;
    }

    public String getEmail(){
        return email;
    }

    public String getFacebookId(){
        return facebookId;
    }

    public String getFacebookUrl(){
        return facebookUrl;
    }

    public Long getFreeSpaces(){
        return freeSpaces;
    }

    public ImageDto getIcon(){
        return icon;
    }

    public long getId(){
        return id;
    }

    public List<ImageDto> getImages(){
        return images;
    }

    public String getInfoText(){
        return infoText;
    }

    public String getInfoYoutubeId(){
        return infoYoutubeId;
    }

    public double getLatitude(){
        return latitude;
    }

    public double getLongitude(){
        return longitude;
    }

    public String getMenuUrl(){
        return menuUrl;
    }

    public List<MovieDto> getMovies(){
        return movies;
    }

    public String getName(){
        return name;
    }

    public List<OpeningHoursDto> getOpeningHours(){
        return openingHours;
    }

    public Long getOrder(){
        return order;
    }

    public String getPhone(){
        return phone;
    }

    public PreloadDto getPreload(){
        return preload;
    }

    public String getPublicTransit(){
        return publicTransit;
    }

    public String getShareText(){
        return shareText;
    }

    public String getShareUrl(){
        return shareUrl;
    }

    public Long getStars(){
        return stars;
    }

    public String getTwitterHandle(){
        return twitterHandle;
    }

    public String getTwitterUrl(){
        return twitterUrl;
    }

    public String getUrl(){
        return url;
    }

    public String getWebsite(){
        return website;
    }

    public String getZipcode(){
        return zipcode;
    }

    public boolean isWebOnly(){
        return webOnly;
    }
}
