/*
 * Gson envelope of a contacts view, one ContactDto per person, with no paging fields.
 */
package com.evlalin.steden.api.dto.result;

import com.google.gson.annotations.SerializedName;
import com.evlalin.steden.api.dto.Result;
import com.evlalin.steden.api.dto.schema.ContactDto;

import java.util.LinkedList;
import java.util.List;

public class ContactViewResult extends Result {

    /**
     * Empty when the key is absent.
     */
    @SerializedName("items")
    private List<ContactDto> items = new LinkedList<>();

    public List<ContactDto> getItems() {
        return items;
    }
}
