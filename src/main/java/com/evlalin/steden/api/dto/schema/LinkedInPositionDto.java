/*
 * Holds one job position read from JSON via Gson as public fields: company details, job title,
 * summary, start and end dates and a current-position flag.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class LinkedInPositionDto {
    @SerializedName("company_industry")
    public String companyIndustry;

    @SerializedName("company_linkedin_id")
    public String companyLinkedinId;

    @SerializedName("company_name")
    public String companyName;

    /**
     * Null when the JSON has no end_date key.
     */
    @SerializedName("end_date")
    public Date endDate;

    @SerializedName("is_current_position")
    public boolean isCurrentPosition;

    @SerializedName("job_title")
    public String jobTitle;

    @SerializedName("start_date")
    public Date startDate;

    public String summary;

}
