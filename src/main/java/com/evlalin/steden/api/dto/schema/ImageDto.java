/*
 * Describes one image as read from JSON via Gson: the full image reference with its width and
 * height, a thumbnail reference with its own width and height, and an id and title. Many other
 * DTOs in this package nest it for pictures, icons, logos, posters and photos.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

public class ImageDto {

    @SerializedName("id")
    private long id;

    /**
     * Image and thumbnail are plain strings, and the class holds no picture data.
     */
    @SerializedName("image")
    private String image;

    /**
     * Sizes are primitive ints, so a missing size reads as 0, and a caller computing an aspect
     * ratio from them must guard against dividing by zero.
     */
    @SerializedName("image_height")
    private int imageHeight;

    @SerializedName("image_width")
    private int imageWidth;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("thumbnail_height")
    private int thumbnailHeight;

    @SerializedName("thumbnail_width")
    private int thumbnailWidth;

    @SerializedName("title")
    private String title;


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
     *     The image
     */
    public String getImage() {
        return image;
    }

    

    /**
     * 
     * @return
     *     The imageHeight
     */
    public int getImageHeight() {
        return imageHeight;
    }

    

    /**
     * 
     * @return
     *     The imageWidth
     */
    public int getImageWidth() {
        return imageWidth;
    }

    

    /**
     * 
     * @return
     *     The thumbnail
     */
    public String getThumbnail() {
        return thumbnail;
    }

    

    /**
     * 
     * @return
     *     The thumbnailHeight
     */
    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    

    /**
     * 
     * @return
     *     The thumbnailWidth
     */
    public int getThumbnailWidth() {
        return thumbnailWidth;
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
