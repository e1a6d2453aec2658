/*
 * Holds the opening hours for one day read from JSON via Gson: a day number, a start and an end as
 * strings, and a closed flag.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

public class OpeningHoursDto {

    @SerializedName("closed")
    private boolean closed;

    /**
     * Day is a primitive long, so a missing day reads as 0, while start and end stay as unparsed
     * strings.
     */
    @SerializedName("day")
    private long day;

    @SerializedName("end")
    private String end;

    @SerializedName("start")
    private String start;


    /**
     * 
     * @return
     *     The closed
     */
    public boolean isClosed() {
        return closed;
    }

    

    /**
     * 
     * @return
     *     The day
     */
    public long getDay() {
        return day;
    }

    

    /**
     * 
     * @return
     *     The end
     */
    public String getEnd() {
        return end;
    }

    

    /**
     * 
     * @return
     *     The start
     */
    public String getStart() {
        return start;
    }

    
}
