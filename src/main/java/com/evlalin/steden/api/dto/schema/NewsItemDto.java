/*
 * Carries one news article as read from JSON via Gson: title, author, category, description and
 * content text, a date, images, share text and URLs, and a guid and a Long id. It implements
 * IdentifiedEntity and exposes every field through a getter. Fields are protected, so subclasses
 * and classes in this package can also reach them directly.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.IdentifiedEntity;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class NewsItemDto implements IdentifiedEntity
{

    @SerializedName("author")
    protected String author;

    @SerializedName("category")
    protected String category;

    @SerializedName("content")
    protected String content;

    /**
     * A single Date with no separate time field. How its string is parsed is set by the Gson
     * instance that reads this class, and it is null when the key is absent.
     */
    @SerializedName("date")
    protected Date date;

    @SerializedName("description")
    protected String description;

    @SerializedName("guid")
    protected String guid;

    /**
     * A Long, so callers of getId must allow for null when the JSON omits the id.
     */
    @SerializedName("id")
    protected Long id;

    /**
     * Starts empty, so an absent images key yields an empty list. getImages returns this list
     * itself, so callers that change it change the article.
     */
    @SerializedName("images")
    protected List<ImageDto> images = new LinkedList<ImageDto>();

    @SerializedName("parse_url")
    protected String parseUrl;

    @SerializedName("share_text")
    protected String shareText;

    @SerializedName("share_url")
    protected String shareUrl;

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
     *     The category
     */
    public String getCategory() {
        return category;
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
     *     The date
     */
    public Date getDate() {
        return date;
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
     *     The parseUrl
     */
    public String getParseUrl() {
        return parseUrl;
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
