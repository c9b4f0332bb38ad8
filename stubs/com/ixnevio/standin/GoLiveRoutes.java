/*
 * Stand-in for the game-live servers (see README), on the local StandInServer:
 * - live api (live-api[.test].media-two.example) /rest/game/live/startPush: a multipart form with
 *   uid, serviceToken (the live token the SDK server gave), gameId, caption, landscape and the
 *   cover image. Refusals, as result codes: no uid or token 601 (no live permission); a short
 *   (test) uid of under five digits whose digits sum to a multiple of 7 is a blocked account, 604; an account that has
 *   not passed its real-name verification (CoreRoutes) 602; a caption with a word of
 *   REFUSED_WORDS 610; no cover or game id 609. A start that passes gets a stream id, a push url
 *   on the push host and the gifts of the live.
 * - live api /rest/game/live/log: a serialized client-log batch; answers how many bytes it took.
 * - push host (live-push.test.media-two.example) /push/<streamId>: the engine's stream posts
 *   (X-Arya-Segment header, numbered segments, end); unknown streams get 404, an ended one 410.
 */
package com.ixnevio.standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GoLiveRoutes implements StandInServer.Route {
    public static final String PUSH_HOST = "live-push.test.media-two.example";
    public static final int ERROR_NO_LIVE_PERMISSION = 601;
    public static final int ERROR_NO_REAL_NAME = 602;
    public static final int ERROR_BLOCKED = 604;
    public static final int ERROR_NO_COVER = 609;
    public static final int ERROR_CAPTION_REFUSED = 610;
    public static final String[] REFUSED_WORDS = {"cheat", "hack"};

    private static final AtomicInteger STREAMS = new AtomicInteger();
    /** Stream id to the bytes received so far, or -1 once ended. */
    public static final Map<String, Long> STREAM_BYTES = new ConcurrentHashMap<>();

    static boolean isBlocked(String uid) {
        if (uid.length() >= 5) {
            return false;
        }
        int sum = 0;
        for (char c : uid.toCharArray()) {
            if (Character.isDigit(c)) {
                sum += c - '0';
            }
        }
        return sum > 0 && sum % 7 == 0;
    }

    @Override
    public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        if (request.host.startsWith("live-api.") && request.host.endsWith("media-two.example")) {
            if (request.path.equals("/rest/game/live/startPush")) {
                return startPush(multipart(request));
            }
            if (request.path.equals("/rest/game/live/log")) {
                return StandInServer.Reply.json("{\"result\":1,\"received\":" + request.body.length + "}");
            }
        }
        if (request.host.equals(PUSH_HOST) && request.path.startsWith("/push/")) {
            String id = request.path.substring("/push/".length());
            Long got = STREAM_BYTES.get(id);
            if (got == null) {
                return new StandInServer.Reply(404, "text/plain", new byte[0]);
            }
            if (got < 0) {
                return new StandInServer.Reply(410, "text/plain", new byte[0]);
            }
            String part = header(request, "X-Arya-Segment");
            STREAM_BYTES.put(id, "end".equals(part) ? -1L : got + request.body.length);
            return StandInServer.Reply.json("{\"received\":" + request.body.length + "}");
        }
        return null;
    }

    private StandInServer.Reply startPush(Map<String, byte[]> form) {
        String uid = text(form, "uid");
        if (uid.isEmpty() || text(form, "serviceToken").isEmpty()) {
            return refuse(ERROR_NO_LIVE_PERMISSION, "no live permission for this account");
        }
        if (isBlocked(uid)) {
            return refuse(ERROR_BLOCKED, "account " + uid + " is blocked from going live");
        }
        if (CoreRoutes.needsRealName(uid)) {
            return refuse(ERROR_NO_REAL_NAME, "real-name verification needed");
        }
        byte[] cover = form.get("cover");
        if (cover == null || cover.length == 0 || text(form, "gameId").isEmpty()) {
            return refuse(ERROR_NO_COVER, "cover and game id are required");
        }
        for (String word : REFUSED_WORDS) {
            if (text(form, "caption").toLowerCase().contains(word)) {
                return refuse(ERROR_CAPTION_REFUSED, "the caption breaks the live rules");
            }
        }
        String id = "ls" + uid + "_" + STREAMS.incrementAndGet();
        STREAM_BYTES.put(id, 0L);
        int bitrate = Boolean.parseBoolean(text(form, "landscape")) ? 1500 : 1000;
        return StandInServer.Reply.json("{\"result\":1,\"liveStreamId\":\"" + id + "\",\"pushUrl\":\"http://" + PUSH_HOST
                + "/push/" + id + "\",\"videoBitrateKbps\":" + bitrate + ",\"gifts\":[{\"id\":1,\"name\":\"Rose\",\"imageUrl\":\"http://"
                + PUSH_HOST + "/gift/1.png\"}]}");
    }

    private static StandInServer.Reply refuse(int code, String msg) {
        return StandInServer.Reply.json("{\"result\":" + code + ",\"error_msg\":\"" + msg + "\"}");
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] v = form.get(name);
        return v == null ? "" : new String(v, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(StandInServer.Request request) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = header(request, "Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.body;
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headStart = at + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, boundary, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                byte[] value = new byte[Math.max(0, next - 2 - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            at = next;
        }
        return parts;
    }

    private static String header(StandInServer.Request request, String name) {
        for (Map.Entry<String, java.util.List<String>> e : request.headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
