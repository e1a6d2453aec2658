/*
 * Holds one movie listing read from JSON via Gson: a title, a date, a poster as a nested ImageDto,
 * a rating and a ticket URL.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class MovieDto {

    @SerializedName("date")
    private Date date;

    /**
     * A primitive long, so a missing id reads as 0.
     */
    @SerializedName("id")
    private long id;

    /**
     * Null when the listing has no poster key.
     */
    @SerializedName("poster")
    private ImageDto poster;

    /**
     * Held as a whole number in a long, so a missing rating reads as 0.
     */
    @SerializedName("rating")
    private long rating;

    @SerializedName("ticket_url")
    private String ticketUrl;

    @SerializedName("title")
    private String title;


    /**
     * 
     * @return
     *     The date
     */
    public Date getDate() {
        return date;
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
     *     The poster
     */
    public ImageDto getPoster() {
        return poster;
    }

    

    /**
     * 
     * @return
     *     The rating
     */
    public long getRating() {
        return rating;
    }

    

    /**
     * 
     * @return
     *     The ticketUrl
     */
    public String getTicketUrl() {
        return ticketUrl;
    }

    

    /**
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }
}
