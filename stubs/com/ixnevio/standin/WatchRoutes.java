/*
 * Stand-in for the watch-live servers: the game center's live-room list page (HTML whose room
 * tiles call the list page's JS bridge, KwaiGame.invoke("OpenGameLive", room), as the real page does), the gift panel and display
 * lists, comments, likes and gift sends of the live host, and the gift icons those lists point
 * at. Every reply is computed from the request: the rooms from the app id, the gifts from the
 * live id, the like total from the likes received so far and the icons from the gift id.
 */
package com.ixnevio.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class WatchRoutes implements StandInServer.Route {
    private static final String[] GIFT_NAMES = {"Rose", "Heart", "Star", "Cake", "Rocket", "Crown", "Car", "Castle"};
    private static final int ROOMS = 4;
    /** Likes received per live id. */
    private static final Map<String, Integer> LIKES = new ConcurrentHashMap<>();

    @Override
    public StandInServer.Reply handle(StandInServer.Request r) throws Exception {
        boolean liveHost = r.host.equals("open-test.example") || r.host.equals("cloud-api.example");
        boolean gameHost = r.host.equals("game-dev.example") || r.host.equals("game.example");
        if (gameHost && r.path.equals("/gamecenter/live")) {
            return listPage(r.param("app_id"));
        }
        if (!liveHost || !r.path.startsWith("/game/live/")) {
            return null;
        }
        String path = r.path.substring("/game/live/".length());
        switch (path) {
            case "gifts/panel":
                return gifts(r, false);
            case "gifts/display":
                return gifts(r, true);
            case "comment":
                return comment(r);
            case "like":
                return like(r);
            case "send":
                return send(r);
            default:
                if (path.startsWith("gifts/icon/")) {
                    return icon(path.substring("gifts/icon/".length()).replace(".png", ""));
                }
                return null;
        }
    }

    /** The room ids the list page of an app id shows, anchor id first. */
    public static String[][] rooms(String appId) {
        int base = 1000 + Math.abs(String.valueOf(appId).hashCode() % 9000);
        String[][] rooms = new String[ROOMS][];
        for (int i = 0; i < ROOMS; i++) {
            // The last room's anchor id has "end" in it: the live-play stand-in ends that live soon.
            String anchorId = (base + i * 7) + (i == ROOMS - 1 ? "end" : "");
            rooms[i] = new String[]{anchorId, LongConnectionStandIn.streamIdOf(anchorId)};
        }
        return rooms;
    }

    private static StandInServer.Reply listPage(String appId) throws Exception {
        StringBuilder tiles = new StringBuilder();
        for (String[] room : rooms(appId)) {
            tiles.append("<li onclick=\"openLive('").append(room[0]).append("','").append(room[1]).append("')\">")
                    .append("<b>Room of anchor ").append(room[0]).append("</b><br>stream ").append(room[1]).append("</li>\n");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Live rooms</title></head><body>\n"
                + "<h3>Live rooms of app " + appId + "</h3><ul>\n" + tiles + "</ul>\n"
                + "<script>\n"
                + "function openLive(anchorUserId, liveStreamId) {\n"
                + "  window.KwaiGame.invoke('OpenGameLive',"
                + " JSON.stringify({anchorUserId: anchorUserId, liveStreamId: liveStreamId}));\n"
                + "}\n</script></body></html>\n";
        return new StandInServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The panel offers the gifts a live id sells (every gift on its shelf); the display list also
     * names the ones only shown when others send them. The list starts at a gift taken from the
     * live id's hash, and prices grow with the place in the list.
     */
    private static StandInServer.Reply gifts(StandInServer.Request r, boolean display) throws Exception {
        String liveId = r.param("live_id");
        if (liveId == null || liveId.isEmpty() || r.param("app_id") == null) {
            return StandInServer.Reply.json(new JSONObject().put("result", 0).put("msg", "live_id and app_id are required").toString());
        }
        int count = display ? GIFT_NAMES.length : GIFT_NAMES.length - 2;
        JSONArray data = new JSONArray();
        for (int i = 0; i < count; i++) {
            int id = giftId(liveId, i);
            String url = "http://" + r.host + "/game/live/gifts/icon/" + id + ".png";
            data.put(new JSONObject()
                    .put("id", id)
                    .put("unit_price", (i + 1) * (i + 1))
                    .put("name", GIFT_NAMES[id - 100])
                    .put("currency_type", 1)
                    .put("currency_name", "coins")
                    .put("status", 1)
                    .put("max_batch_size", 99)
                    .put("type", 0)
                    .put("can_combo", i < 3)
                    .put("action_type", 0)
                    .put("drawable", false)
                    .put("display_duration", "3000")
                    .put("pic_url", new JSONArray().put(url))
                    .put("subscript_image_url", new JSONArray())
                    .put("preview_pic_url", new JSONArray().put(url))
                    .put("animation_pic_url", new JSONArray()));
        }
        return StandInServer.Reply.json(new JSONObject().put("result", 1).put("data", data).toString());
    }

    /** The id of the gift at place i in the lists of a live id. */
    static int giftId(String liveId, int i) {
        return 100 + (i + Math.abs(liveId.hashCode() % GIFT_NAMES.length)) % GIFT_NAMES.length;
    }

    private static StandInServer.Reply comment(StandInServer.Request r) throws Exception {
        JSONObject body = new JSONObject(r.text());
        String liveId = body.optString("live_id");
        String comment = body.optString("comment");
        if (liveId.isEmpty() || r.param("app_id") == null) {
            return result(0, "live_id and app_id are required");
        }
        if (comment.trim().isEmpty()) {
            return result(0, "empty comment");
        }
        return result(1, "comment \"" + comment + "\" sent to " + liveId);
    }

    private static StandInServer.Reply like(StandInServer.Request r) throws Exception {
        String liveId = r.param("live_id");
        if (liveId == null || liveId.isEmpty() || r.param("app_id") == null) {
            return result(0, "live_id and app_id are required");
        }
        int total = LIKES.merge(liveId, 1, Integer::sum);
        return result(1, liveId + " has " + total + " likes");
    }

    private static StandInServer.Reply send(StandInServer.Request r) throws Exception {
        JSONObject body = new JSONObject(r.text());
        String token = r.param("access_token");
        if (token == null || token.isEmpty() || r.param("game_id") == null) {
            return result(0, "not logged in");
        }
        int giftId = body.optInt("gift_id");
        if (giftId < 100 || giftId >= 100 + GIFT_NAMES.length) {
            return result(0, "no gift " + giftId);
        }
        int batch = Math.max(1, body.optInt("batch_size", 1));
        return result(1, batch + " x " + GIFT_NAMES[giftId - 100] + " sent, seq " + body.optString("seq_id"));
    }

    private static StandInServer.Reply result(int code, String msg) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("result", code).put("msg", msg).toString());
    }

    /** A 64x64 round icon in a colour taken from its key (the gift id), with a lighter centre. */
    private static StandInServer.Reply icon(String key) throws Exception {
        int h = Math.abs(key.hashCode());
        Color c = Color.getHSBColor((h % 360) / 360f, 0.7f, 0.95f);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                int d = (x - 32) * (x - 32) + (y - 32) * (y - 32);
                img.setRGB(x, y, d < 900 ? (d < 200 ? c.brighter().getRGB() : c.getRGB()) : 0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return StandInServer.Reply.bytes("image/png", out.toByteArray());
    }
}
