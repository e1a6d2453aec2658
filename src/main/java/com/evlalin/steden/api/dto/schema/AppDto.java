/*
 * Describes one app's configuration as read from JSON via Gson: its ad groups, its listed apps, a
 * map of views keyed by string, an image, and info and link texts. Ad groups come in as AdGroupDto
 * values and views as ViewDto values, so one read of this object fills the whole nested tree.
 * Fields are a mix of protected and private, and each one has a getter but no setter.
 */
package com.evlalin.steden.api.dto.schema;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AppDto {

    /**
     * Both lists start empty and views starts as an empty HashMap, so a JSON without these keys
     * leaves empty collections instead of null. The getters hand back these same objects, not
     * copies.
     */
    @SerializedName("ad_groups")
    protected List<AdGroupDto> adGroups = new LinkedList<AdGroupDto>();

    @SerializedName("apps")
    protected List<AppDataDto> apps = new LinkedList<AppDataDto>();

    /**
     * Boolean rather than boolean, so this field and webOnly are null when the key is absent, and
     * unboxing them in a condition would throw. Callers must tell null apart from false.
     */
    @SerializedName("can_change_views")
    protected Boolean canChangeViews;

    @SerializedName("image")
    protected ImageDto image;

    @SerializedName("info_text")
    private String infoText;

    @SerializedName("info_title")
    private String infoTitle;

    @SerializedName("info_url")
    private String infoUrl;

    @SerializedName("info_url_title")
    private String infoUrlTitle;

    @SerializedName("info_youtube_id")
    private String infoYoutubeId;

    @SerializedName("one_link_url")
    private String oneLinkUrl;

    @SerializedName("views")
    protected Map<String, ViewDto> views = new HashMap<>();

    @SerializedName("web_only")
    protected Boolean webOnly;

    @SerializedName("youtube_channel")
    private String youtubeChannel;


    /**
     * 
     * @return
     *     The adGroups
     */
    public List<AdGroupDto> getAdGroups() {
        return adGroups;
    }

    

    /**
     * 
     * @return
     *     The apps
     */
    public List<AppDataDto> getApps() {
        return apps;
    }

    

    /**
     * 
     * @return
     *     The canChangeViews
     */
    public Boolean getCanChangeViews() {
        return canChangeViews;
    }

    

    /**
     * 
     * @return
     *     The image
     */
    public ImageDto getImage() {
        return image;
    }

    

    /**
     * 
     * @return
     *     The infoText
     */
    public String getInfoText() {
        return infoText;
    }

    

    /**
     * 
     * @return
     *     The infoTitle
     */
    public String getInfoTitle() {
        return infoTitle;
    }

    

    /**
     * 
     * @return
     *     The infoUrl
     */
    public String getInfoUrl() {
        return infoUrl;
    }

    

    /**
     * 
     * @return
     *     The infoUrlTitle
     */
    public String getInfoUrlTitle() {
        return infoUrlTitle;
    }

    

    /**
     * 
     * @return
     *     The infoYoutubeId
     */
    public String getInfoYoutubeId() {
        return infoYoutubeId;
    }

    

    /**
     * 
     * @return
     *     The oneLinkUrl
     */
    public String getOneLinkUrl() {
        return oneLinkUrl;
    }

    

    /**
     * 
     * @return
     *     The views
     */
    public Map<String, ViewDto> getViews() {
        return views;
    }

    

    /**
     * 
     * @return
     *     The webOnly
     */
    public Boolean getWebOnly() {
        return webOnly;
    }

    

    /**
     * 
     * @return
     *     The youtubeChannel
     */
    public String getYoutubeChannel() {
        return youtubeChannel;
    }

   
}
