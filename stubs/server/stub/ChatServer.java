package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat app's own server, standing in for the real one: members, rooms, the word filter,
 * appeals, reports, photos, the terms texts, and the pushes it sends (kept per push token until
 * the device's push client polls them). tordalix HttpProtocol posts every call to /api as
 * multipart with a "method" field and URL-encoded values; a reply with "result":true is a
 * success. chk.app.ver, the licence check, is always refused.
 *
 * Shell and test controls: /admin/state, /admin/block?m_idx= (also sends the block push),
 * /admin/auto?m_idx= (a promotion push), /admin/answer?m_idx=&answer=, /admin/filter?word=,
 * /admin/hash?hash=.
 */
public class ChatServer {

    static final Gson GSON = new Gson();

    static class Member {
        int m_idx;
        Integer nation_code;
        String device_id;
        String token;
        boolean blocked;
        Integer waitingRoom;
    }

    static class Room {
        int r_idx;
        int first;
        Integer second;
    }

    static final Map<Integer, Member> members = new LinkedHashMap<>();
    static final Map<Integer, Room> rooms = new LinkedHashMap<>();
    static final Map<Integer, Room> endedRooms = new LinkedHashMap<>();
    static final List<JsonObject> appeals = new ArrayList<>();
    static final List<JsonObject> reports = new ArrayList<>();
    static final List<JsonObject> messages = new ArrayList<>();
    static final List<JsonObject> photoViews = new ArrayList<>();
    static final List<Integer> acks = new ArrayList<>();
    static final List<String> calls = new ArrayList<>();
    static final List<String> filterWords = new ArrayList<>(List.of("badword"));
    static final List<String> filterHashes = new ArrayList<>();
    static final Map<String, byte[]> photos = new LinkedHashMap<>();
    static final Map<String, List<JsonObject>> pushQueues = new LinkedHashMap<>();
    static int nextMember = 1, nextRoom = 1, nextPush = 1;

    static final int PHOTO_VIEW_TIME = 5;
    static final java.util.concurrent.ScheduledExecutorService DELAYED = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-push-delay");
        t.setDaemon(true);
        return t;
    });

    static void register(HttpServer s) {
        s.createContext("/api", ChatServer::api);
        s.createContext("/upload", ChatServer::upload);
        s.createContext("/photo/", ex -> {
            byte[] photo;
            synchronized (ChatServer.class) {
                photo = photos.get(ex.getRequestURI().getPath());
            }
            if (photo == null) StubServer.send(ex, 404, "text/plain", new byte[0]);
            else StubServer.send(ex, 200, "image/jpeg", photo);
        });
        s.createContext("/agree/", ChatServer::terms);
        s.createContext("/push/poll", ChatServer::poll);
        s.createContext("/admin/", ChatServer::admin);
        s.createContext("/V2/Ajax.svc/", Translator::handle);
    }

    // ---- /api ----

    static void api(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String boundary = Multipart.boundary(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = StubServer.readBody(ex);
        if (boundary != null) {
            new Multipart(body, boundary).fields.forEach((k, v) -> p.put(k, URLDecoder.decode(v, StandardCharsets.UTF_8)));
        } else {
            p.putAll(StubServer.parseQuery(new String(body, StandardCharsets.UTF_8)));
        }
        p.putAll(StubServer.parseQuery(ex.getRequestURI().getRawQuery()));
        String method = p.getOrDefault("method", "");
        List<Runnable> after = new ArrayList<>();
        JsonObject reply;
        synchronized (ChatServer.class) {
            calls.add(method);
            reply = call(method, p, after);
        }
        StubServer.sendJson(ex, reply.toString());
        synchronized (ChatServer.class) {
            after.forEach(Runnable::run);
            ChatServer.class.notifyAll();
        }
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        return o;
    }

    static JsonObject fail(String errmsg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", false);
        o.addProperty("errmsg", errmsg);
        return o;
    }

    static Integer intParam(Map<String, String> p, String name) {
        try {
            return Integer.valueOf(p.get(name));
        } catch (Exception e) {
            return null;
        }
    }

    /** The nation code of a device language, as the app's intro maps them; null for others. */
    static Integer nationOf(String language) {
        switch (language == null ? "" : language) {
            case "ko": return 123;
            case "zh": return 47;
            case "en": return 235;
            case "ar": return 3;
            default: return null;
        }
    }

    static JsonObject call(String method, Map<String, String> p, List<Runnable> after) {
        Member me = members.get(intParam(p, "m_idx"));
        switch (method) {
            case "chk.app.ver":
                return fail("This version of the app is no longer supported.");
            case "server.config": {
                JsonObject o = ok();
                o.addProperty("user_count", members.size());
                o.addProperty("nation_code", nationOf(p.get("device_language")));
                JsonArray ads = new JsonArray();
                ads.add(adEntry(1, "C", "A", 30));
                ads.add(adEntry(2, "I", "B", 0));
                o.add("ad_list", ads);
                o.addProperty("ad_delay1", 1);
                o.addProperty("ad_delay2", 2);
                o.addProperty("bot_connect_cnt", 3);
                return o;
            }
            case "set.member": {
                Member m = new Member();
                m.m_idx = nextMember++;
                m.nation_code = intParam(p, "nation_code");
                m.device_id = p.get("device_id");
                members.put(m.m_idx, m);
                JsonObject o = ok();
                JsonObject info = new JsonObject();
                info.addProperty("m_idx", m.m_idx);
                o.add("info", info);
                return o;
            }
            case "chk.member.login": {
                if (me == null) {
                    JsonObject o = fail("");
                    o.addProperty("status", 1);
                    return o;
                }
                if (!me.blocked) return ok();
                JsonObject o = fail("");
                o.addProperty("status", 2);
                for (JsonObject appeal : appeals) {
                    if (appeal.get("m_idx").getAsInt() == me.m_idx) {
                        JsonObject board = new JsonObject();
                        board.addProperty("status", appeal.has("answer") ? "Y" : "N");
                        if (appeal.has("answer")) board.add("answer", appeal.get("answer"));
                        o.add("board_qna", board);
                    }
                }
                return o;
            }
            case "qna": {
                if (me == null) return fail("Unknown member.");
                JsonObject appeal = new JsonObject();
                appeal.addProperty("m_idx", me.m_idx);
                appeal.addProperty("email", p.get("email"));
                appeal.addProperty("content", p.get("content"));
                appeals.add(appeal);
                return ok();
            }
            case "get.filter": {
                JsonObject o = ok();
                JsonObject info = new JsonObject();
                info.addProperty("cnt", filterWords.size());
                info.addProperty("idx", filterWords.size() + filterHashes.size());
                info.addProperty("ver", filterWords.size() + filterHashes.size());
                o.add("filter_info", info);
                JsonArray words = new JsonArray();
                for (int i = 0; i < filterWords.size(); i++) {
                    JsonObject w = new JsonObject();
                    w.addProperty("idx", i + 1);
                    w.addProperty("msg", filterWords.get(i));
                    words.add(w);
                }
                o.add("filter_list", words);
                JsonArray hashes = new JsonArray();
                for (int i = 0; i < filterHashes.size(); i++) {
                    JsonObject h = new JsonObject();
                    h.addProperty("idx", i + 1);
                    h.addProperty("hash", filterHashes.get(i));
                    hashes.add(h);
                }
                o.add("image_hash_list", hashes);
                return o;
            }
            case "add.room":
                return addRoom(me, after);
            case "del.room": {
                Room room = rooms.remove(intParam(p, "r_idx"));
                Room ended = endedRooms.get(intParam(p, "r_idx"));
                // a room that the partner ended has ended for both
                if (me != null && room == null && ended != null && (ended.first == me.m_idx || Integer.valueOf(me.m_idx).equals(ended.second))) return ok();
                if (me == null || room == null) return fail("No such room.");
                endedRooms.put(room.r_idx, room);
                me.waitingRoom = null;
                Member partner = partnerOf(room, me.m_idx);
                if (partner != null) after.add(() -> push(partner, pushOf("exit", room, partner, me, null)));
                return ok();
            }
            case "send.msg": {
                Room room = rooms.get(intParam(p, "r_idx"));
                if (me == null || room == null) return fail("No such room.");
                JsonObject msg = new JsonObject();
                msg.addProperty("m_idx", me.m_idx);
                msg.addProperty("r_idx", room.r_idx);
                msg.addProperty("msg", p.get("msg"));
                messages.add(msg);
                Member partner = partnerOf(room, me.m_idx);
                if (partner != null) {
                    JsonObject push = pushOf("txt", room, partner, me, nameOf(me) + " : " + p.get("msg"));
                    after.add(() -> push(partner, push));
                }
                return ok();
            }
            case "photo.view": {
                JsonObject view = new JsonObject();
                view.addProperty("m_idx", me == null ? 0 : me.m_idx);
                view.addProperty("r_idx", intParam(p, "r_idx"));
                photoViews.add(view);
                return ok();
            }
            case "report": {
                if (me == null) return fail("Unknown member.");
                JsonObject report = new JsonObject();
                report.addProperty("m_idx", me.m_idx);
                report.addProperty("r_idx", intParam(p, "r_idx"));
                report.addProperty("c_idx", intParam(p, "c_idx"));
                report.addProperty("reason", p.get("reason"));
                reports.add(report);
                return ok();
            }
            case "set.push.token":
                if (me == null) return fail("Unknown member.");
                me.token = p.get("push_token");
                return ok();
            case "send.push.result":
                acks.add(intParam(p, "push"));
                return ok();
            default:
                if (TordalixServer.handles(method)) return TordalixServer.call(method, p);
                return fail("Unknown method " + method + ".");
        }
    }

    static JsonObject adEntry(int idx, String kind, String position, int ratio) {
        JsonObject ad = new JsonObject();
        ad.addProperty("a_idx", idx);
        ad.addProperty("ad_kind", kind);
        ad.addProperty("ad_position", position);
        ad.addProperty("ad_ratio", ratio);
        ad.addProperty("ad_use", "Y");
        return ad;
    }

    /** Pairs the member with one who waits, or opens a room to wait in. */
    static JsonObject addRoom(Member me, List<Runnable> after) {
        if (me == null) return fail("Unknown member.");
        Room room = null;
        for (Room r : rooms.values()) {
            if (r.second == null && r.first != me.m_idx) {
                room = r;
                break;
            }
        }
        if (room == null) {
            room = new Room();
            room.r_idx = nextRoom++;
            room.first = me.m_idx;
            rooms.put(room.r_idx, room);
            me.waitingRoom = room.r_idx;
        } else {
            room.second = me.m_idx;
            Member first = members.get(room.first);
            first.waitingRoom = null;
            Room joined = room;
            // the join follows the add.room reply, as the push service's delivery would
            after.add(() -> DELAYED.schedule(() -> {
                synchronized (ChatServer.class) {
                    push(first, pushOf("join", joined, first, me, null));
                    push(me, pushOf("join", joined, me, first, null));
                }
            }, 300, java.util.concurrent.TimeUnit.MILLISECONDS));
        }
        Member partner = partnerOf(room, me.m_idx);
        JsonObject info = new JsonObject();
        info.addProperty("r_idx", room.r_idx);
        info.addProperty("r_type", 2);
        info.addProperty("m_idx", me.m_idx);
        if (partner != null) {
            info.addProperty("c_idx", partner.m_idx);
            info.addProperty("you_nation_code", partner.nation_code);
        }
        JsonObject o = ok();
        o.add("info", info);
        return o;
    }

    static Member partnerOf(Room room, int m_idx) {
        Integer other = room.first == m_idx ? room.second : Integer.valueOf(room.first);
        return other == null ? null : members.get(other);
    }

    static String nameOf(Member m) {
        return "Member " + m.m_idx;
    }

    /** A push to `to` about `from`, in the app's Push form. */
    static JsonObject pushOf(String type, Room room, Member to, Member from, String alert) {
        JsonObject push = new JsonObject();
        push.addProperty("type", type);
        push.addProperty("r_idx", room.r_idx);
        push.addProperty("m_idx", to.m_idx);
        push.addProperty("c_idx", from.m_idx);
        push.addProperty("you_nation_code", from.nation_code);
        if (alert != null) push.addProperty("alert", alert);
        return push;
    }

    /** A push about the member alone (block, auto). */
    static JsonObject memberPush(String type, Member to) {
        JsonObject push = new JsonObject();
        push.addProperty("type", type);
        push.addProperty("m_idx", to.m_idx);
        return push;
    }

    /** Queues a push for the member's token, wrapped as the push service sends it (data.data). */
    static void push(Member to, JsonObject push) {
        if (to.token == null) return;
        push.addProperty("push", nextPush++);
        JsonObject data = new JsonObject();
        data.addProperty("data", push.toString());
        pushQueues.computeIfAbsent(to.token, t -> new ArrayList<>()).add(data);
        ChatServer.class.notifyAll();
    }

    // ---- /push/poll?token= : long poll ----

    static void poll(HttpExchange ex) throws IOException {
        String token = StubServer.parseQuery(ex.getRequestURI().getRawQuery()).get("token");
        JsonArray out = new JsonArray();
        synchronized (ChatServer.class) {
            long end = System.currentTimeMillis() + 20000;
            List<JsonObject> queue = pushQueues.computeIfAbsent(String.valueOf(token), t -> new ArrayList<>());
            while (queue.isEmpty() && System.currentTimeMillis() < end) {
                try {
                    ChatServer.class.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
            queue.forEach(out::add);
            queue.clear();
        }
        StubServer.sendJson(ex, out.toString());
    }

    // ---- /upload : the photo upload (send.photo) ----

    static void upload(HttpExchange ex) throws IOException {
        Multipart form = new Multipart(StubServer.readBody(ex), Multipart.boundary(ex.getRequestHeaders().getFirst("Content-Type")));
        JsonObject reply = new JsonObject();
        synchronized (ChatServer.class) {
            calls.add(form.fields.get("method"));
            Member me = members.get(intParam(form.fields, "m_idx"));
            Room room = rooms.get(intParam(form.fields, "r_idx"));
            byte[] file = form.files.get("upload_file[0]");
            if (me == null || room == null || file == null) {
                reply.addProperty("result", "false");
                reply.addProperty("errmsg", "Missing member, room or file.");
            } else if (filterHashes.contains(form.fields.get("hash"))) {
                reply.addProperty("result", "false");
                reply.addProperty("errmsg", "This photo is blocked.");
            } else {
                String path = "/photo/" + room.r_idx + "_" + (photos.size() + 1) + ".jpg";
                photos.put(path, file);
                reply.addProperty("result", "true");
                reply.addProperty("errmsg", "");
                Member partner = partnerOf(room, me.m_idx);
                if (partner != null) {
                    JsonObject push = pushOf("img", room, partner, me, nameOf(me) + " : photo");
                    push.addProperty("img", path);
                    push.addProperty("view_time", PHOTO_VIEW_TIME);
                    push(partner, push);
                }
            }
        }
        StubServer.sendJson(ex, reply.toString());
    }

    // ---- /agree/agree_[privacy_]{app}_vc_{kr|en}.txt ----

    static void terms(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/agree/".length());
        if (!name.matches("agree_(privacy_)?[a-z]+_vc_(kr|en)\\.txt")) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        boolean privacy = name.startsWith("agree_privacy_");
        String app = name.replaceAll("agree_(privacy_)?([a-z]+)_vc_.*", "$2");
        boolean korean = name.endsWith("_kr.txt");
        String title = privacy ? (korean ? "개인정보 처리방침" : "Privacy policy") : (korean ? "이용약관" : "Terms of use");
        String text = title + " (" + app + ")<br><br>"
                + (privacy ? "1. We keep your member number, nation and reports.<br>2. Photos are deleted after viewing."
                : "1. Be kind to your partners.<br>2. Abusive members are blocked.");
        StubServer.send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- /admin/* ----

    static void admin(HttpExchange ex) throws IOException {
        String what = ex.getRequestURI().getPath().substring("/admin/".length());
        Map<String, String> q = StubServer.parseQuery(ex.getRequestURI().getRawQuery());
        JsonObject reply = ok();
        synchronized (ChatServer.class) {
            switch (what) {
                case "block": {
                    Member m = members.get(intParam(q, "m_idx"));
                    if (m == null) reply = fail("Unknown member.");
                    else {
                        m.blocked = true;
                        push(m, memberPush("block", m));
                    }
                    break;
                }
                case "auto": {
                    Member m = members.get(intParam(q, "m_idx"));
                    if (m == null) reply = fail("Unknown member.");
                    else push(m, memberPush("auto", m));
                    break;
                }
                case "answer":
                    for (JsonObject appeal : appeals) {
                        if (String.valueOf(appeal.get("m_idx").getAsInt()).equals(q.get("m_idx"))) {
                            appeal.addProperty("answer", q.get("answer"));
                        }
                    }
                    break;
                case "filter":
                    filterWords.add(q.get("word"));
                    break;
                case "hash":
                    filterHashes.add(q.get("hash"));
                    break;
                case "state":
                    reply.add("members", GSON.toJsonTree(members.values()));
                    reply.add("rooms", GSON.toJsonTree(rooms.values()));
                    reply.add("appeals", GSON.toJsonTree(appeals));
                    reply.add("reports", GSON.toJsonTree(reports));
                    reply.add("messages", GSON.toJsonTree(messages));
                    reply.add("photo_views", GSON.toJsonTree(photoViews));
                    reply.add("photos", GSON.toJsonTree(photos.keySet()));
                    reply.add("acks", GSON.toJsonTree(acks));
                    reply.add("calls", GSON.toJsonTree(calls));
                    break;
                default:
                    reply = fail("Unknown admin call.");
            }
        }
        StubServer.sendJson(ex, reply.toString());
    }
}
