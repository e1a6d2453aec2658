/*
 * Gson envelope of a matches view: coupons and the matches as MatchDto, with no paging fields.
 */
package com.evlalin.steden.api.dto.result;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.schema.CouponDto;
import com.evlalin.steden.api.dto.schema.MatchDto;

import java.util.LinkedList;
import java.util.List;

public class WedstrijdViewResult extends Result {

    /**
     * Both lists default to empty when the response leaves out their key.
     */
    @SerializedName("coupons")
    private List<CouponDto> coupons = new LinkedList<>();

    @SerializedName("items")
    private List<MatchDto> items = new LinkedList<>();

    public List<CouponDto> getCoupons() {
        return coupons;
    }

    public List<MatchDto> getItems() {
        return items;
    }
}
