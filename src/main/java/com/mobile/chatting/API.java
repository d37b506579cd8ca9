/*
 * Builds the app's server calls through HttpProtocol, each named by the string passed to
 * setMethod; every method here calls setMethod last, after its parameters and handlers. Shared
 * parameters come from AppData: request adds the stored member's m_idx, roomRequest adds the held
 * room's r_idx and c_idx on top of that, and quiet turns off the progress display. Most calls take
 * raw Handlers, while delRoom wraps typed callbacks with handler and failedHandler. Results reach
 * the caller only through those handlers.
 */
package com.mobile.chatting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mobile.chatting.data.AppData;
import com.mobile.chatting.model.Room;
import com.mobile.chatting.model.ServerConfig;
import com.mobile.chatting.model.User;

import org.json.JSONObject;

import java.util.Locale;

import tordalix.app.libs.http.HttpProtocol;

/**
 * The app's calls to its own server. Each is a tordalix HttpProtocol request; a reply with
 * "result":true reaches the success handler with the reply's JSONObject in msg.obj, any other
 * reply the error handler.
 */
public class API {

    /**
     * Receives the reply's JSONObject, taken from msg.obj, when a call succeeds.
     */
    public interface APICallback {
        void onExcute(JSONObject result);
    }

    /**
     * Receives the reply's status field when a call fails, or 0 if the reply has none.
     */
    public interface APIFailedCallback {
        void onFailed(int error);
    }

    /** A request carrying the stored member's m_idx. */
    private static HttpProtocol request(Context context) {
        HttpProtocol protocol = new HttpProtocol(context);
        User user = AppData.getInstance().getUser();
        // m_idx is added only when a user is stored and has an index. Calls made before that go
        // out without it.
        if (user != null && user.getM_idx() != null) {
            protocol.addParam("m_idx", String.valueOf(user.getM_idx()));
        }
        return protocol;
    }

    /** A request for the held room, with its r_idx and c_idx. */
    private static HttpProtocol roomRequest(Context context) {
        HttpProtocol protocol = request(context);
        Room room = AppData.getInstance().getRoom();
        // With no room held, only m_idx is sent, so room calls then carry no room identifiers.
        if (room != null) {
            protocol.addParam("r_idx", String.valueOf(room.getR_idx()));
            protocol.addParam("c_idx", String.valueOf(room.getC_idx()));
        }
        return protocol;
    }

    /** A fire-and-forget request: no progress dialog, no error dialog. */
    private static HttpProtocol quiet(HttpProtocol protocol) {
        protocol.setShowProgress(false);
        return protocol;
    }

    private static Handler handler(final APICallback callback) {
        // new Handler() binds to the Looper of the calling thread. delRoom must therefore be
        // called from a thread that has a Looper, and its callbacks run on that thread.
        return new Handler() {
            public void handleMessage(Message msg) {
                callback.onExcute((JSONObject) msg.obj);
            }
        };
    }

    private static Handler failedHandler(final APIFailedCallback callback) {
        return new Handler() {
            public void handleMessage(Message msg) {
                // optInt returns 0 when status is absent or not a number, so the callback still
                // runs, with 0.
                callback.onFailed(((JSONObject) msg.obj).optInt("status"));
            }
        };
    }

    private static String nationCode() {
        ServerConfig config = AppData.getInstance().getServerConfig();
        // A missing config or nation code gives an empty string, so the nation_code parameter is
        // never null.
        return config == null || config.getNation_code() == null ? "" : String.valueOf(config.getNation_code());
    }

    public static void serverConfig(Context context, Handler success, Handler error) {
        HttpProtocol protocol = request(context);
        // The device language is the locale's language code, for example "en" for an English
        // locale.
        protocol.addParam("device_language", Locale.getDefault().getLanguage());
        protocol.setSuccessHandler(success);
        protocol.setErrorHandler(error);
        protocol.setMethod("server.config");
    }

    public static void setMember(Context context, Handler success, Handler error) {
        // This is a bare HttpProtocol rather than request(), so no m_idx is sent. The device is
        // identified by the UUID from HttpProtocol.getDeviceUuid and by the nation code, which is
        // empty until a server config is stored.
        HttpProtocol protocol = new HttpProtocol(context);
        protocol.addParam("device_id", HttpProtocol.getDeviceUuid(context));
        protocol.addParam("nation_code", nationCode());
        protocol.addParam("device_language", Locale.getDefault().getLanguage());
        protocol.setSuccessHandler(success);
        protocol.setErrorHandler(error);
        protocol.setMethod("set.member");
    }

    public static void chkMemberLogin(Context context, Handler success, Handler failed) {
        // m_idx is the only identifier sent, so with no stored user this request has no parameters
        // at all.
        HttpProtocol protocol = request(context);
        protocol.setSuccessHandler(success);
        protocol.setErrorHandler(failed);
        protocol.setMethod("chk.member.login");
    }

    public static void qna(Context context, String email, String content, Handler success) {
        // No error handler is set, so a failed reply never reaches the caller.
        HttpProtocol protocol = request(context);
        protocol.addParam("email", email);
        protocol.addParam("content", content);
        protocol.setSuccessHandler(success);
        protocol.setMethod("qna");
    }

    /** Asks for a room: the reply's info is the room, whose partner arrives as a join push. */
    public static void addRoom(Context context, Handler success) {
        // This uses request() rather than roomRequest(), because no room is held yet; the room is
        // what this call asks for.
        HttpProtocol protocol = request(context);
        protocol.addParam("nation_code", nationCode());
        protocol.setSuccessHandler(success);
        protocol.setMethod("add.room");
    }

    /** The word and image filter (FilterResponse). */
    public static void getFilter(Context context, Handler success) {
        HttpProtocol protocol = quiet(request(context));
        protocol.setSuccessHandler(success);
        protocol.setMethod("get.filter");
    }

    public static void delRoom(Context context, APICallback success, APIFailedCallback failed) {
        // The room is identified by the held room's r_idx and c_idx. The typed callbacks run on
        // the thread that called delRoom.
        HttpProtocol protocol = roomRequest(context);
        protocol.setSuccessHandler(handler(success));
        protocol.setErrorHandler(failedHandler(failed));
        protocol.setMethod("del.room");
    }

    public static void sendMsg(Context context, String msg, int type) {
        // No handlers are set, so the caller never learns whether the message was accepted.
        HttpProtocol protocol = quiet(roomRequest(context));
        protocol.addParam("msg", msg);
        protocol.addParam("type", String.valueOf(type));
        protocol.setMethod("send.msg");
    }

    /** Reports the held room's partner. */
    public static void report(Context context, String reason, Handler success) {
        HttpProtocol protocol = roomRequest(context);
        protocol.addParam("reason", reason);
        protocol.setSuccessHandler(success);
        protocol.setMethod("report");
    }

    public static void photoView(Context context) {
        // Only the member and room identifiers are sent, with no handlers.
        HttpProtocol protocol = quiet(roomRequest(context));
        protocol.setMethod("photo.view");
    }

    public static void setPushToken(Context context, String token) {
        // The token is passed through as given, without any check.
        HttpProtocol protocol = quiet(request(context));
        protocol.addParam("push_token", token);
        protocol.setMethod("set.push.token");
    }

    public static void sendPushResult(Context context, int push) {
        HttpProtocol protocol = quiet(request(context));
        protocol.addParam("push", String.valueOf(push));
        protocol.setMethod("send.push.result");
    }
}
