/*
 * Gson envelope of a weather view: coupons, the current conditions and a forecast, both given as
 * WeatherDto.
 */
package com.evlalin.steden.api.dto.result;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.schema.CouponDto;
import com.evlalin.steden.api.dto.schema.WeatherDto;

import java.util.LinkedList;
import java.util.List;

public class WeatherViewResult extends Result {

    /**
     * Coupons and forecast start as empty lists and stay empty when their keys are absent.
     */
    @SerializedName("coupons")
    private List<CouponDto> coupons = new LinkedList<>();

    /**
     * Null when the server has no current weather.
     */
    @SerializedName("current")
    private WeatherDto current;

    @SerializedName("forecast")
    private List<WeatherDto> forecast = new LinkedList<>();

    public List<CouponDto> getCoupons() {
        return coupons;
    }

    public WeatherDto getCurrent() {
        return current;
    }

    /**
     * Holds one WeatherDto per forecast entry, in the order the JSON lists them.
     */
    public List<WeatherDto> getForecast() {
        return forecast;
    }
}
