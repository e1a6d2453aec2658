/*
 * Gson envelope for one page of emergency services messages, with coupons and the paging state.
 */
package com.evlalin.steden.api.dto.result;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.schema.CouponDto;
import com.evlalin.steden.api.dto.schema.P2000ItemDto;

import java.util.LinkedList;
import java.util.List;

public class P2000ViewResult extends Result {

    /**
     * Both lists default to empty, so a missing key gives an empty list, not null.
     */
    @SerializedName("coupons")
    private List<CouponDto> coupons = new LinkedList<>();

    @SerializedName("items")
    private List<P2000ItemDto> items = new LinkedList<>();

    /**
     * The page this response holds, counted from 0.
     */
    @SerializedName("page")
    private Integer page;

    /**
     * An absent key reads as false; page, being an Integer, reads as null when absent.
     */
    @SerializedName("last_page")
    private boolean lastPage;

    public List<CouponDto> getCoupons() {
        return coupons;
    }

    public List<P2000ItemDto> getItems() {
        return items;
    }

    public Integer getPage() {
        return page;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
