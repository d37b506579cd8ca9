/*
 * Keeps app-wide session objects in one lazily created instance: the user, room, server config and
 * filter data, each backed by JSON in shared preferences. Each getter decodes its object with Gson
 * on first use and caches it in a field. Each setter updates the field first and then writes the
 * JSON back under the same key, so a getter and its setter must spell the key alike. The push and
 * the banner count live only in fields and are lost when the process ends.
 */
package com.mobile.chatting.data;

import com.google.gson.Gson;
import com.mobile.chatting.BaseActivity;
import com.mobile.chatting.GlobalApplication;
import com.mobile.chatting.model.FilterData;
import com.mobile.chatting.model.Push;
import com.mobile.chatting.model.Room;
import com.mobile.chatting.model.ServerConfig;
import com.mobile.chatting.model.User;
import com.mobile.chatting.util.SharedPreference;

public class AppData {

    public BaseActivity baseActivity;

    public User getUser() {
        // Only a null cache triggers a read. If the stored JSON decodes to null, the preference is
        // read and decoded again on every call.
        if (user == null) {
            user = (new Gson()).fromJson(SharedPreference.getSharedPreference(GlobalApplication.getApplication(), "User"), User.class);
        }
        return user;
    }

    private User user;

    public Room getRoom() {
        if (room == null) {
            room = (new Gson()).fromJson(SharedPreference.getSharedPreference(GlobalApplication.getApplication(), "Room"), Room.class);
        }
        return room;
    }

    private Room room;

    public ServerConfig getServerConfig() {
        if (serverConfig == null) {
            // The key here is lower-case "serverConfig", unlike the other three. setServerConfig
            // writes the same spelling, and both must change together.
            serverConfig = (new Gson()).fromJson(SharedPreference.getSharedPreference(GlobalApplication.getApplication(), "serverConfig"), ServerConfig.class);
        }
        return serverConfig;
    }

    private ServerConfig serverConfig;

    public FilterData getFilterData() {
        if (filterData == null) {
            filterData = (new Gson()).fromJson(SharedPreference.getSharedPreference(GlobalApplication.getApplication(), "FilterData"), FilterData.class);
        }
        return filterData;
    }

    private FilterData filterData;

    /** The last join push, kept in memory only. */
    private Push push;

    public Push getPush() {
        return push;
    }

    public void setPush(Push push) {
        this.push = push;
    }

    /** Popups of the intro banner, counted in memory only. */
    private int mainBannerCount;

    public int getMainBannerCount() {
        return mainBannerCount;
    }

    public void setMainBannerCount(int mainBannerCount) {
        this.mainBannerCount = mainBannerCount;
    }


    private static AppData instance;

    private AppData() {

    }

    /**
     * Created on the first call. The private constructor leaves this as the only way to obtain an
     * instance.
     */
    public static AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }

        return instance;
    }


    public void setFilterData(FilterData filterData) {
        this.filterData = filterData;

        // A failure while encoding or saving is only printed. The field set above still holds the
        // new value, so getters return it for this process while the stored copy may stay older.
        try{
            SharedPreference.putSharedPreference(GlobalApplication.getApplication(), "FilterData", (new Gson()).toJson(filterData));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setRoom(Room room) {
        this.room = room;

        try{
            SharedPreference.putSharedPreference(GlobalApplication.getApplication(), "Room", (new Gson()).toJson(room));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setServerConfig(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;

        try{
            SharedPreference.putSharedPreference(GlobalApplication.getApplication(), "serverConfig", (new Gson()).toJson(serverConfig));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public void setUser(User user) {
        // Passing null caches null and stores Gson's text for null, so the next getUser decodes it
        // again and still returns null.
        this.user = user;

        try{
            SharedPreference.putSharedPreference(GlobalApplication.getApplication(), "User", (new Gson()).toJson(user));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
