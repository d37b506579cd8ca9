/*
 * Serializable response with the same fields as ServerConfig: nation code, user count, ad list,
 * two ad delays and the bot connect count. The two classes share no supertype, so neither can
 * stand in for the other.
 */
package com.mobile.chatting.response;

import com.mobile.chatting.model.AdList;

import java.io.Serializable;
import java.util.ArrayList;

public class ServerConfigResponse implements Serializable {
    /**
     * Boxed, so null when absent. The three int fields below become 0 instead.
     */
    Integer nation_code;
    Integer user_count;
    ArrayList<AdList> ad_list;
    int ad_delay1;
    int ad_delay2;
    /**
     * Defaults to 0 here, unlike the 3 in ServerConfig, so a response that lacks this value yields
     * 0.
     */
    int bot_connect_cnt;

    public ServerConfigResponse() {

    }

    public int getAd_delay1() {
        return ad_delay1;
    }

    public int getAd_delay2() {
        return ad_delay2;
    }

    public ArrayList<AdList> getAd_list() {
        return ad_list;
    }

    public int getBot_connect_cnt() {
        return bot_connect_cnt;
    }

    public Integer getNation_code() {
        return nation_code;
    }

    public Integer getUser_count() {
        return user_count;
    }

    public void setAd_delay1(int ad_delay1) {
        this.ad_delay1 = ad_delay1;
    }

    public void setAd_delay2(int ad_delay2) {
        this.ad_delay2 = ad_delay2;
    }

    public void setAd_list(ArrayList<AdList> ad_list) {
        this.ad_list = ad_list;
    }

    public void setBot_connect_cnt(int bot_connect_cnt) {
        this.bot_connect_cnt = bot_connect_cnt;
    }

    public void setNation_code(Integer nation_code) {
        this.nation_code = nation_code;
    }

    public void setUser_count(Integer user_count) {
        this.user_count = user_count;
    }
}
