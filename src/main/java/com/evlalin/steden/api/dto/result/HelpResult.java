/*
 * Gson envelope of the help screens: a background image and the list of help items.
 */
package com.evlalin.steden.api.dto.result;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.schema.HelpItemDto;
import com.evlalin.steden.api.dto.schema.ImageDto;

import java.util.LinkedList;
import java.util.List;

public class HelpResult extends Result {

    /**
     * Null when the response has no background.
     */
    @SerializedName("background")
    private ImageDto background;

    /**
     * Empty rather than null without the key.
     */
    @SerializedName("help")
    private List<HelpItemDto> help = new LinkedList<>();

    public ImageDto getBackground() {
        return background;
    }

    public List<HelpItemDto> getHelp() {
        return help;
    }
}
