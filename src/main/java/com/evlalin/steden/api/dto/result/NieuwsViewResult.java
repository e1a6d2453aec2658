/*
 * Gson envelope for one page of a news view: coupons, news items, the paging state and an optional
 * match, the same MatchDto type that WedstrijdViewResult lists.
 */
package com.evlalin.steden.api.dto.result;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.schema.CouponDto;
import com.evlalin.steden.api.dto.schema.NewsItemDto;
import com.evlalin.steden.api.dto.schema.MatchDto;

import java.util.LinkedList;
import java.util.List;

public class NieuwsViewResult extends Result {

    /**
     * Coupons and items start as empty lists, so a missing key leaves them empty instead of null.
     */
    @SerializedName("coupons")
    private List<CouponDto> coupons = new LinkedList<>();

    @SerializedName("items")
    private List<NewsItemDto> items = new LinkedList<>();

    /**
     * The page this response holds, counted from 0.
     */
    @SerializedName("page")
    private Integer page;

    /**
     * Reads false when the key is absent.
     */
    @SerializedName("last_page")
    private boolean lastPage;

    /**
     * The match shown above the news list; null when there is none.
     */
    @SerializedName("wedstrijd")
    private MatchDto wedstrijd;

    public List<CouponDto> getCoupons() {
        return coupons;
    }

    public List<NewsItemDto> getItems() {
        return items;
    }

    /**
     * Null when the response has no page key, since the field is a boxed Integer.
     */
    public Integer getPage() {
        return page;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public MatchDto getWedstrijd() {
        return wedstrijd;
    }
}
