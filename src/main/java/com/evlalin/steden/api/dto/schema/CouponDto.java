/*
 * Holds one coupon read from JSON via Gson: a title, a description, a code string and the coupon
 * picture as a nested ImageDto.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

public class CouponDto {

    /**
     * The coupon key holds an image, not the code; the code itself is in coupon_code.
     */
    @SerializedName("coupon")
    protected ImageDto coupon;

    @SerializedName("coupon_code")
    protected String couponCode;

    @SerializedName("description")
    protected String description;

    /**
     * A Long, so it is null rather than 0 when the key is absent.
     */
    @SerializedName("id")
    protected Long id;

    @SerializedName("title")
    protected String title;


    /**
     * 
     * @return
     *     The coupon
     */
    public ImageDto getCoupon() {
        return coupon;
    }

    

    /**
     * 
     * @return
     *     The couponCode
     */
    public String getCouponCode() {
        return couponCode;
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
     *     The id
     */
    public Long getId() {
        return id;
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
