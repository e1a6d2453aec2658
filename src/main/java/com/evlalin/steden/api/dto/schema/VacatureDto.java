/*
 * Carries one vacancy as read from JSON via Gson: its texts, dates, apply links, video references,
 * a sort value, and nested company, contact, location and match criteria objects.
 * VacatureCompanyDto and VacatureContactDto fill the company and contact keys, while the location
 * and criteria types come from the same package. Every field has a getter and none has a setter.
 * Fields are protected, so subclasses and classes in this package can reach them directly.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class VacatureDto {
    /**
     * Three apply links are kept apart as applyLinkedinUrl, applyManualUrl and applyUrl. Any of
     * them may be null when its key is absent, so code picking one must check each.
     */
    @SerializedName("apply_linkedin_url")
    protected String applyLinkedinUrl;

    @SerializedName("apply_manual_url")
    protected String applyManualUrl;

    @SerializedName("apply_url")
    protected String applyUrl;

    @SerializedName("category")
    protected String category;

    /**
     * Null when the JSON has no company key, and the same holds for contact and location, so
     * callers must check before reading their fields.
     */
    @SerializedName("company")
    protected VacatureCompanyDto company;

    @SerializedName("contact")
    protected VacatureContactDto contact;

    /**
     * Criteria here is a single string, distinct from the structured matchCriteria list below.
     */
    @SerializedName("criteria")
    protected String criteria;

    @SerializedName("description")
    protected String description;

    /**
     * A Long, so it is null when the JSON omits the id.
     */
    @SerializedName("id")
    protected Long id;

    @SerializedName("identifier")
    protected String identifier;

    @SerializedName("location")
    protected VacatureLocationDto location;

    /**
     * Starts as an empty LinkedList, so an absent match_criteria key yields an empty list. The
     * getter returns this list itself, not a copy.
     */
    @SerializedName("match_criteria")
    protected List<VacatureMatchCriteriaDto> matchCriteria = new LinkedList<VacatureMatchCriteriaDto>();

    @SerializedName("owner")
    protected String owner;

    /**
     * The publish window is given by publishStartDate and publishEndDate, separate from startDate
     * further down. All three are Date values that stay null when absent, and this class does not
     * check the order of the window's two ends.
     */
    @SerializedName("publish_end_date")
    protected Date publishEndDate;

    @SerializedName("publish_start_date")
    protected Date publishStartDate;

    @SerializedName("salary_benefits")
    protected String salaryBenefits;

    @SerializedName("share_text")
    protected String shareText;

    @SerializedName("share_url")
    protected String shareUrl;

    @SerializedName("short_description")
    protected String shortDescription;

    /**
     * A Long rather than a long, so a vacancy without a sort key holds null, and sorting by it
     * must decide where null values go.
     */
    @SerializedName("sort")
    protected Long sort;

    @SerializedName("start_date")
    protected Date startDate;

    @SerializedName("title")
    protected String title;

    @SerializedName("url")
    protected String url;

    /**
     * The video is held twice, as youtubeVideo and youtubeVideoId, both raw strings, and either
     * may be present without the other.
     */
    @SerializedName("youtube_video")
    protected String youtubeVideo;

    @SerializedName("youtube_video_id")
    protected String youtubeVideoId;


    /**
     * 
     * @return
     *     The applyLinkedinUrl
     */
    public String getApplyLinkedinUrl() {
        return applyLinkedinUrl;
    }

    

    /**
     * 
     * @return
     *     The applyManualUrl
     */
    public String getApplyManualUrl() {
        return applyManualUrl;
    }

    

    /**
     * 
     * @return
     *     The applyUrl
     */
    public String getApplyUrl() {
        return applyUrl;
    }

    

    /**
     * 
     * @return
     *     The category
     */
    public String getCategory() {
        return category;
    }

    

    /**
     * 
     * @return
     *     The company
     */
    public VacatureCompanyDto getCompany() {
        return company;
    }

    

    /**
     * 
     * @return
     *     The contact
     */
    public VacatureContactDto getContact() {
        return contact;
    }

    

    /**
     * 
     * @return
     *     The criteria
     */
    public String getCriteria() {
        return criteria;
    }

    

    /**
     * 
     * @return
     *     The description
     */
    public String getDescription() {
        return description;
    }

    

    /**
     * 
     * @return
     *     The id
     */
    public Long getId() {
        return id;
    }

    

    /**
     * 
     * @return
     *     The identifier
     */
    public String getIdentifier() {
        return identifier;
    }

    

    /**
     * 
     * @return
     *     The location
     */
    public VacatureLocationDto getLocation() {
        return location;
    }

    

    /**
     * 
     * @return
     *     The matchCriteria
     */
    public List<VacatureMatchCriteriaDto> getMatchCriteria() {
        return matchCriteria;
    }

    

    /**
     * 
     * @return
     *     The owner
     */
    public String getOwner() {
        return owner;
    }

    

    /**
     * 
     * @return
     *     The publishEndDate
     */
    public Date getPublishEndDate() {
        return publishEndDate;
    }

    

    /**
     * 
     * @return
     *     The publishStartDate
     */
    public Date getPublishStartDate() {
        return publishStartDate;
    }

    

    /**
     * 
     * @return
     *     The salaryBenefits
     */
    public String getSalaryBenefits() {
        return salaryBenefits;
    }

    

    /**
     * 
     * @return
     *     The shareText
     */
    public String getShareText() {
        return shareText;
    }

    

    /**
     * 
     * @return
     *     The shareUrl
     */
    public String getShareUrl() {
        return shareUrl;
    }

    

    /**
     * 
     * @return
     *     The shortDescription
     */
    public String getShortDescription() {
        return shortDescription;
    }

    

    /**
     * 
     * @return
     *     The sort
     */
    public Long getSort() {
        return sort;
    }

    

    /**
     * 
     * @return
     *     The startDate
     */
    public Date getStartDate() {
        return startDate;
    }

    

    /**
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    

    /**
     * 
     * @return
     *     The url
     */
    public String getUrl() {
        return url;
    }

    

    /**
     * 
     * @return
     *     The youtubeVideo
     */
    public String getYoutubeVideo() {
        return youtubeVideo;
    }

    

    /**
     * 
     * @return
     *     The youtubeVideoId
     */
    public String getYoutubeVideoId() {
        return youtubeVideoId;
    }

}
