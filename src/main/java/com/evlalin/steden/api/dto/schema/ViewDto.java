/*
 * Holds one view from a JSON tree read by Gson; each view can list child views of the same type,
 * so a whole hierarchy comes from one payload. A view can also nest a VenueDto as its location, a
 * ViewAppDto and preload data. Most flags are boxed Boolean, so an absent key gives null, which
 * differs from an explicit false. The getters return the stored values and references unchanged.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class ViewDto {
    /**
     * Because this is a boxed Boolean, callers that unbox it directly will throw a
     * NullPointerException when the key was missing; the same applies to the other Boolean flags.
     */
    @SerializedName("can_disable_view")
    protected Boolean canDisableView;

    /**
     * The list starts empty through the initializer, so a leaf view without a children key gives
     * an empty list, and code walking the tree can recurse until it reaches such lists.
     */
    @SerializedName("children")
    protected List<ViewDto> children = new LinkedList<>();

    @SerializedName("default_on_home")
    protected Boolean defaultOnHome;

    @SerializedName("default_order")
    protected Long defaultOrder;

    @SerializedName("forecast_source_url")
    protected String forecastSourceUrl;

    /**
     * Unlike the other flags this is a primitive boolean, so a missing hide_navigation key simply
     * means false.
     */
    @SerializedName("hide_navigation")
    protected boolean hideNavigation;

    @SerializedName("icon")
    protected String icon;

    @SerializedName("identifier")
    protected String identifier;

    @SerializedName("important_view")
    protected Boolean importantView;

    @SerializedName("info_text")
    protected String infoText;

    @SerializedName("info_youtube_id")
    protected String infoYoutubeId;

    /**
     * The coordinates are boxed Double, so a view without them reads as null rather than 0.0,
     * unlike the primitive coordinates in VenueDto.
     */
    @SerializedName("latitude")
    protected Double latitude;

    /**
     * A whole VenueDto is nested here, so its own lists and defaults apply to this view's location
     * as well.
     */
    @SerializedName("location")
    protected VenueDto location;

    @SerializedName("longitude")
    protected Double longitude;

    @SerializedName("name")
    protected String name;

    @SerializedName("only_on_home")
    protected Boolean onlyOnHome;

    @SerializedName("parse_forecast_url")
    protected String parseForecastUrl;

    @SerializedName("parse_url")
    protected String parseUrl;

    @SerializedName("preload")
    protected PreloadDto preload;

    @SerializedName("radio_stream")
    protected String radioStream;

    @SerializedName("radio_stream_high")
    protected String radioStreamHigh;

    @SerializedName("show_title")
    protected Boolean showTitle;

    @SerializedName("small_view")
    protected Boolean smallView;

    @SerializedName("source_url")
    protected String sourceUrl;

    @SerializedName("subtitle")
    protected String subtitle;

    @SerializedName("subview_type")
    protected String subviewType;

    @SerializedName("tint_color")
    protected String tintColor;

    @SerializedName("title_color")
    protected String titleColor;

    @SerializedName("url")
    protected String url;

    @SerializedName("view_app")
    protected ViewAppDto viewApp;

    @SerializedName("view_image")
    protected String viewImage;

    @SerializedName("view_is_active")
    protected Boolean viewIsActive;

    @SerializedName("view_type")
    protected String viewType;

    @SerializedName("web_url")
    protected String webUrl;

    @SerializedName("zoomlevel")
    protected Double zoomlevel;


    public Boolean getCanDisableView(){
        return canDisableView;
    }

    /**
     * Returns the live list, so any change a caller makes shows up in later traversals of this
     * view.
     */
    public List<ViewDto> getChildren(){
        return children;
    }

    public Boolean getDefaultOnHome(){
        return defaultOnHome;
    }

    public Long getDefaultOrder(){
        return defaultOrder;
    }

    public String getForecastSourceUrl(){
        return forecastSourceUrl;
    }

    public String getIcon(){
        return icon;
    }

    public String getIdentifier(){
        return identifier;
    }

    public Boolean getImportantView(){
        return importantView;
    }

    public String getInfoText(){
        return infoText;
    }

    public String getInfoYoutubeId(){
        return infoYoutubeId;
    }

    public Double getLatitude(){
        return latitude;
    }

    public VenueDto getLocation(){
        return location;
    }

    public Double getLongitude(){
        return longitude;
    }

    public String getName(){
        return name;
    }

    public Boolean getOnlyOnHome(){
        return onlyOnHome;
    }

    public String getParseForecastUrl(){
        return parseForecastUrl;
    }

    public String getParseUrl(){
        return parseUrl;
    }

    public PreloadDto getPreload(){
        return preload;
    }

    public String getRadioStream(){
        return radioStream;
    }

    public String getRadioStreamHigh(){
        return radioStreamHigh;
    }

    public Boolean getShowTitle(){
        return showTitle;
    }

    public Boolean getSmallView(){
        return smallView;
    }

    public String getSourceUrl(){
        return sourceUrl;
    }

    public String getSubtitle(){
        return subtitle;
    }

    public String getSubviewType(){
        return subviewType;
    }

    public String getTintColor(){
        return tintColor;
    }

    public String getTitleColor(){
        return titleColor;
    }

    public String getUrl(){
        return url;
    }

    public ViewAppDto getViewApp(){
        return viewApp;
    }

    public String getViewImage(){
        return viewImage;
    }

    public Boolean getViewIsActive(){
        return viewIsActive;
    }

    public String getViewType(){
        return viewType;
    }

    public String getWebUrl(){
        return webUrl;
    }

    public Double getZoomlevel(){
        return zoomlevel;
    }

    /**
     * Named with the is prefix because it returns the primitive field, while the boxed flags use
     * get accessors.
     */
    public boolean isHideNavigation() {
        return hideNavigation;
    }
}
