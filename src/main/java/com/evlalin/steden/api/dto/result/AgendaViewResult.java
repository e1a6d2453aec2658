/*
 * Gson envelope for one page of an agenda view: coupons, agenda items and the paging state, read
 * from the server's JSON.
 */
package com.evlalin.steden.api.dto.result;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.schema.CouponDto;
import com.evlalin.steden.api.dto.schema.AgendaItemDto;

import java.util.LinkedList;
import java.util.List;

public class AgendaViewResult extends Result {

    /**
     * Starts as an empty list, so a response without this key still gives a list to iterate.
     */
    @SerializedName("coupons")
    private List<CouponDto> coupons = new LinkedList<>();

    @SerializedName("items")
    private List<AgendaItemDto> items = new LinkedList<>();

    /**
     * The page this response holds, counted from 0.
     */
    @SerializedName("page")
    private Integer page;

    /**
     * A missing key reads as false.
     */
    @SerializedName("last_page")
    private boolean lastPage;

    public List<CouponDto> getCoupons() {
        return coupons;
    }

    public List<AgendaItemDto> getItems() {
        return items;
    }

    public Integer getPage() {
        return page;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
