/*
 * Gson envelope for one page of job listings with its paging state, without the coupons the other
 * paged views carry.
 */
package com.evlalin.steden.api.dto.result;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.schema.VacatureDto;

import java.util.LinkedList;
import java.util.List;

public class VacatureViewResult extends Result {

    /**
     * Empty when the key is absent.
     */
    @SerializedName("items")
    private List<VacatureDto> items = new LinkedList<>();

    /**
     * The page this response holds, counted from 0.
     */
    @SerializedName("page")
    private Integer page;

    /**
     * A missing key reads as false, and a missing page reads as null.
     */
    @SerializedName("last_page")
    private boolean lastPage;

    public List<VacatureDto> getItems() {
        return items;
    }

    public Integer getPage() {
        return page;
    }

    public boolean isLastPage() {
        return lastPage;
    }
}
