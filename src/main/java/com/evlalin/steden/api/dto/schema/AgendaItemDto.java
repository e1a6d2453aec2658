/*
 * Carries one agenda entry as read from JSON through Gson, each field bound to the key in its
 * SerializedName annotation, and offers it to the rest of the program through read-only getters
 * and the IdentifiedEntity interface. Fields are protected rather than private, so subclasses and
 * classes in the same package can read or set them directly. Dates and times arrive as separate
 * Date fields, and how their strings are parsed is left to the Gson instance that reads this
 * class.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.IdentifiedEntity;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class AgendaItemDto implements IdentifiedEntity {

    @SerializedName("author")
    protected String author;

    @SerializedName("content")
    protected String content;

    @SerializedName("description")
    protected String description;

    /**
     * The end is split into end_date and end_time, each its own Date, so a caller that wants one
     * moment has to combine the two itself. Either may be null when its key is absent.
     */
    @SerializedName("end_date")
    protected Date endDate;

    @SerializedName("end_time")
    protected Date endTime;

    @SerializedName("flag")
    protected String flag;

    @SerializedName("guid")
    protected String guid;

    /**
     * A Long rather than a long, so an entry whose JSON has no id keeps null here instead of 0,
     * and callers of getId must check for null.
     */
    @SerializedName("id")
    protected Long id;

    /**
     * Starts as an empty list, so a missing images key yields an empty list. getImages returns
     * this same list, not a copy, so changes made through it alter the entry.
     */
    @SerializedName("images")
    protected List<ImageDto> images = new LinkedList<ImageDto>();

    /**
     * Primitive flags such as this one and promotion read as false when their key is absent.
     */
    @SerializedName("last_minute")
    protected boolean lastMinute;

    @SerializedName("location")
    protected String location;

    @SerializedName("parse_url")
    protected String parseUrl;

    /**
     * Price is kept as text, so no numeric parsing or currency handling happens here.
     */
    @SerializedName("price")
    protected String price;

    @SerializedName("promotion")
    protected boolean promotion;

    @SerializedName("share_text")
    protected String shareText;

    @SerializedName("share_url")
    protected String shareUrl;

    @SerializedName("start_date")
    protected Date startDate;

    @SerializedName("start_time")
    protected Date startTime;

    @SerializedName("ticket_url")
    protected String ticketUrl;

    @SerializedName("title")
    protected String title;

    @SerializedName("url")
    protected String url;


    /**
     * 
     * @return
     *     The author
     */
    public String getAuthor() {
        return author;
    }

    

    /**
     * 
     * @return
     *     The content
     */
    public String getContent() {
        return content;
    }

    

    /**
     * 
     * @return
     *     The description
     */
    public String getDescription() {
        return description;
    }

    

    /**
     * 
     * @return
     *     The endDate
     */
    public Date getEndDate() {
        return endDate;
    }

    

    /**
     * 
     * @return
     *     The endTime
     */
    public Date getEndTime() {
        return endTime;
    }

    

    /**
     * 
     * @return
     *     The flag
     */
    public String getFlag() {
        return flag;
    }

    

    /**
     * 
     * @return
     *     The guid
     */
    public String getGuid() {
        return guid;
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
     *     The images
     */
    public List<ImageDto> getImages() {
        return images;
    }

    

    /**
     * 
     * @return
     *     The lastMinute
     */
    public boolean isLastMinute() {
        return lastMinute;
    }

    

    /**
     * 
     * @return
     *     The location
     */
    public String getLocation() {
        return location;
    }

    

    /**
     * 
     * @return
     *     The parseUrl
     */
    public String getParseUrl() {
        return parseUrl;
    }

    

    /**
     * 
     * @return
     *     The price
     */
    public String getPrice() {
        return price;
    }

    

    /**
     * 
     * @return
     *     The promotion
     */
    public boolean isPromotion() {
        return promotion;
    }

    

    /**
     * 
     * @return
     *     The shareText
     */
    public String getShareText() {
        return shareText;
    }

    

    /**
     * 
     * @return
     *     The shareUrl
     */
    public String getShareUrl() {
        return shareUrl;
    }

    

    /**
     * 
     * @return
     *     The startDate
     */
    public Date getStartDate() {
        return startDate;
    }

    

    /**
     * 
     * @return
     *     The startTime
     */
    public Date getStartTime() {
        return startTime;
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

    

    /**
     * 
     * @return
     *     The url
     */
    public String getUrl() {
        return url;
    }

}
