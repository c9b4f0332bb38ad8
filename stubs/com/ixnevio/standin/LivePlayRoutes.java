/*
 * Stand-in for the live-play servers' HTTP API (/api/partner/live/... on the live-play hosts).
 * startPlay, getPlayUrl and getNewProviderPlayUrl answer with the author's room: stream id
 * ("ls-" + author), author, play addresses (the first one dead), the long-connection address
 * (LongConnectionStandIn on loopback), a race request and the attach token the long connection
 * checks. A room whose live has ended answers 601, an author id containing "banned" 603. stopPlay
 * and race acknowledge a stream id; getEndSummary reports what LongConnectionStandIn pushed in
 * that room. The avatars the replies name (/avatar/ID.png) are plain squares of a colour computed
 * from the id.
 */
package com.ixnevio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import java.util.List;

public final class LivePlayRoutes implements StandInServer.Route {
    private static final List<String> HOSTS = Arrays.asList("stream.example", "stream-test.example", "live.example");
    private static final String PREFIX = "/api/partner/live/";

    @Override
    public StandInServer.Reply handle(StandInServer.Request request) throws IOException {
        if (!HOSTS.contains(request.host)) {
            return null;
        }
        if (request.path.startsWith("/avatar/") && request.path.endsWith(".png")) {
            return avatar(request.path.substring("/avatar/".length()));
        }
        if (!request.path.startsWith(PREFIX)) {
            return null;
        }
        switch (request.path.substring(PREFIX.length())) {
            case "startPlay":
            case "getPlayUrl":
            case "getNewProviderPlayUrl":
                return playInfo(request);
            case "stopPlay":
            case "race":
                return request.param("liveStreamId") == null || request.param("liveStreamId").isEmpty()
                        ? result(400, "liveStreamId missing") : result(1, null);
            case "getEndSummary":
                return endSummary(request.param("liveStreamId"));
            default:
                return null;
        }
    }

    /** The token the long connection must send back for a stream. */
    static String attachOf(String liveStreamId) {
        return Integer.toHexString(("attach:" + liveStreamId).hashCode());
    }

    private static StandInServer.Reply playInfo(StandInServer.Request request) {
        String author = request.param("author");
        if (author == null || author.isEmpty()) {
            return result(400, "author missing");
        }
        String liveStreamId = LongConnectionStandIn.streamIdOf(author);
        JsonObject reply = new JsonObject();
        reply.addProperty("live_stream_id", liveStreamId);
        if (author.contains("banned")) {
            reply.addProperty("result", 603);
            reply.addProperty("error_message", "live stopped by an admin");
            return StandInServer.Reply.json(reply.toString());
        }
        LongConnectionStandIn.RoomStats stats = LongConnectionStandIn.stats(liveStreamId);
        if (stats.ended) {
            reply.addProperty("result", 601);
            reply.addProperty("error_message", "live ended");
            return StandInServer.Reply.json(reply.toString());
        }
        reply.addProperty("result", 1);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", author);
        user.addProperty("kwai_id", "k-" + author);
        user.addProperty("user_name", "Author " + author);
        user.addProperty("headurl", "http://" + request.host + "/avatar/" + author + ".png");
        reply.add("user", user);
        reply.addProperty("display_like_count", String.valueOf(stats.likes));
        reply.addProperty("display_watching_count", String.valueOf(stats.maxWatching));
        JsonArray standard = urls(request.host, liveStreamId, "sd");
        reply.add("play_urls", standard);
        JsonArray resolutions = new JsonArray();
        resolutions.add(resolution("standard", standard));
        resolutions.add(resolution("high", urls(request.host, liveStreamId, "hd")));
        reply.add("multi_resolution_play_urls", resolutions);
        JsonArray sockets = new JsonArray();
        sockets.add("127.0.0.1:" + LongConnectionStandIn.start());
        reply.add("socket_host_ports", sockets);
        JsonObject race = new JsonObject();
        race.addProperty("timeout_ms", 1000);
        reply.add("horse_race", race);
        reply.addProperty("attach", attachOf(liveStreamId));
        String language = request.param("language");
        reply.addProperty("locale", language != null ? language : "");
        return StandInServer.Reply.json(reply.toString());
    }

    /**
     * The room's CDN URLs: the first edge has lost the stream (its path, without the ".flv" the
     * CDN stand-in serves, answers 404), so a player must fall back to the next ones.
     */
    private static JsonArray urls(String host, String liveStreamId, String quality) {
        JsonArray urls = new JsonArray();
        for (String cdn : new String[]{"cdn0", "cdn1", "cdn2"}) {
            JsonObject url = new JsonObject();
            String stream = "/live/" + cdn + "/" + liveStreamId + "_" + quality;
            url.addProperty("url", "http://" + host + stream + ("cdn0".equals(cdn) ? "/lost" : ".flv"));
            urls.add(url);
        }
        return urls;
    }

    private static JsonObject resolution(String type, JsonArray urls) {
        JsonObject resolution = new JsonObject();
        resolution.addProperty("type", type);
        resolution.add("urls", urls);
        return resolution;
    }

    private static StandInServer.Reply endSummary(String liveStreamId) {
        if (liveStreamId == null || !LongConnectionStandIn.ROOMS.containsKey(liveStreamId)) {
            return result(404, "no such live");
        }
        LongConnectionStandIn.RoomStats stats = LongConnectionStandIn.ROOMS.get(liveStreamId);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 1);
        reply.addProperty("live_stream_end_reason", stats.ended ? "The live has ended" : "The live is stopping");
        reply.addProperty("display_watching_user_count", String.valueOf(stats.maxWatching));
        reply.addProperty("display_like_user_count", String.valueOf(stats.likes));
        reply.addProperty("live_duration", System.currentTimeMillis() - stats.startedAt);
        return StandInServer.Reply.json(reply.toString());
    }

    private static StandInServer.Reply avatar(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return StandInServer.Reply.bytes("image/png", png.toByteArray());
    }

    private static StandInServer.Reply result(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", code);
        if (message != null) {
            reply.addProperty("error_message", message);
        }
        return StandInServer.Reply.json(reply.toString());
    }
}
