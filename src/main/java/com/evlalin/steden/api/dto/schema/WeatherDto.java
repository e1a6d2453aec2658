/*
 * Holds one weather record read from JSON by Gson, with a current temperature and separate
 * readings for parts of the day. Every field is boxed, so each missing key reads back as null. The
 * getters return the stored values unchanged, with no conversion or check that the minimum stays
 * below the maximum.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class WeatherDto {
    @SerializedName("city")
    protected String city;

    @SerializedName("country")
    protected String country;

    /**
     * How the date key becomes a Date depends on the date format set on the Gson instance that
     * reads this record, so a changed format there changes how this field is parsed.
     */
    @SerializedName("date")
    protected Date date;

    @SerializedName("description")
    protected String description;

    /**
     * The guid key is stored apart from the numeric id, and both arrive as given with nothing here
     * linking one to the other.
     */
    @SerializedName("guid")
    protected String guid;

    @SerializedName("icon")
    protected String icon;

    @SerializedName("id")
    protected Long id;

    /**
     * The record keeps the current temperature next to the min, max and part-of-day readings, and
     * any of them may be null on its own; no unit or rounding is applied to them.
     */
    @SerializedName("temperature")
    protected Double temperature;

    @SerializedName("temperature_day")
    protected Double temperatureDay;

    @SerializedName("temperature_evening")
    protected Double temperatureEvening;

    @SerializedName("temperature_max")
    protected Double temperatureMax;

    @SerializedName("temperature_min")
    protected Double temperatureMin;

    @SerializedName("temperature_morning")
    protected Double temperatureMorning;

    @SerializedName("temperature_night")
    protected Double temperatureNight;

    @SerializedName("title")
    protected String title;


    public String getCity(){
        return city;
    }

    public String getCountry(){
        return country;
    }

    public Date getDate(){
        return date;
    }

    public String getDescription(){
        return description;
    }

    public String getGuid(){
        return guid;
    }

    public String getIcon(){
        return icon;
    }

    public Long getId(){
        return id;
    }

    public Double getTemperature(){
        return temperature;
    }

    public Double getTemperatureDay(){
        return temperatureDay;
    }

    public Double getTemperatureEvening(){
        return temperatureEvening;
    }

    public Double getTemperatureMax(){
        return temperatureMax;
    }

    public Double getTemperatureMin(){
        return temperatureMin;
    }

    public Double getTemperatureMorning(){
        return temperatureMorning;
    }

    public Double getTemperatureNight(){
        return temperatureNight;
    }

    public String getTitle(){
        return title;
    }
}
