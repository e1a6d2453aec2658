/*
 * Gson envelope of a city-app view: only its items, with no paging or coupons.
 */
package com.evlalin.steden.api.dto.result;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.schema.CityAppItemDto;

import java.util.LinkedList;
import java.util.List;

public class CityAppViewResult extends Result {

    /**
     * Empty rather than null when the key is absent.
     */
    @SerializedName("items")
    private List<CityAppItemDto> items = new LinkedList<>();

    public List<CityAppItemDto> getItems() {
        return items;
    }
}
