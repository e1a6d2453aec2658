/*
 * Holds one help screen item read from JSON via Gson: title and text, colors, a background and a
 * foreground image, a position string and a numeric order. Each field has a getter only.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

public class HelpItemDto {

    /**
     * This field has no SerializedName annotation, and neither do id, image, order, position, text
     * or title. Gson matches them by its default naming, which uses the field name itself as the
     * JSON key.
     */
    private ImageDto background;

    /**
     * Colors are kept as strings, so their format is not checked here, and a caller converting
     * them must handle bad or null values.
     */
    @SerializedName("background_color")
    private String backgroundColor;

    @SerializedName("did_you_know")
    private boolean didYouKnow;

    private long id;

    private ImageDto image;

    @SerializedName("image_size")
    private String imageSize;

    /**
     * A primitive long, so an item without an order key reads as 0.
     */
    private long order;

    private String position;

    private String text;

    @SerializedName("text_color")
    private String textColor;

    private String title;


    /**
     * 
     * @return
     *     The background
     */
    public ImageDto getBackground() {
        return background;
    }

    

    /**
     * 
     * @return
     *     The backgroundColor
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    

    /**
     * 
     * @return
     *     The didYouKnow
     */
    public boolean isDidYouKnow() {
        return didYouKnow;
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
     *     The image
     */
    public ImageDto getImage() {
        return image;
    }

    

    /**
     * 
     * @return
     *     The imageSize
     */
    public String getImageSize() {
        return imageSize;
    }

    

    /**
     * 
     * @return
     *     The order
     */
    public long getOrder() {
        return order;
    }

    

    /**
     * 
     * @return
     *     The position
     */
    public String getPosition() {
        return position;
    }

    

    /**
     * 
     * @return
     *     The text
     */
    public String getText() {
        return text;
    }

    

    /**
     * 
     * @return
     *     The textColor
     */
    public String getTextColor() {
        return textColor;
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
