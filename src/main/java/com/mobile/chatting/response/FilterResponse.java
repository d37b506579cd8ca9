/*
 * Filter response that combines metadata with a text filter list and an image hash list, the same
 * two lists FilterData holds. All three fields are package-private and null until set.
 */
package com.mobile.chatting.response;

import com.mobile.chatting.model.FilterInfo;
import com.mobile.chatting.model.FilterText;
import com.mobile.chatting.model.Hash;

import java.util.ArrayList;

public class FilterResponse{

    FilterInfo filter_info;
    ArrayList<FilterText> filter_list;
    ArrayList<Hash> image_hash_list;


    public ArrayList<FilterText> getFilter_list() {
        return filter_list;
    }

    public ArrayList<Hash> getImage_hash_list() {
        return image_hash_list;
    }

    /**
     * The accessors are named info but the field is filter_info, so field-based JSON mapping uses
     * filter_info as the key.
     */
    public FilterInfo getInfo() {
        return filter_info;
    }

    public void setFilter_list(ArrayList<FilterText> filter_list) {
        this.filter_list = filter_list;
    }

    public void setImage_hash_list(ArrayList<Hash> image_hash_list) {
        this.image_hash_list = image_hash_list;
    }

    public void setInfo(FilterInfo filter_info) {
        this.filter_info = filter_info;
    }
}
