/*
 * Holds two filter lists, text entries and image hashes, without the version info that
 * FilterResponse also carries. Both lists stay null until set, and the empty constructor leaves
 * them that way.
 */
package com.mobile.chatting.model;

import java.util.ArrayList;

public class FilterData {

    private ArrayList<FilterText> filter_list;
    private ArrayList<Hash> image_hash_list;

    public FilterData() {
    }

    public ArrayList<FilterText> getFilter_list() {
        return filter_list;
    }

    public ArrayList<Hash> getImage_hash_list() {
        return image_hash_list;
    }

    public void setFilter_list(ArrayList<FilterText> filter_list) {
        this.filter_list = filter_list;
    }

    public void setImage_hash_list(ArrayList<Hash> image_hash_list) {
        this.image_hash_list = image_hash_list;
    }
}
