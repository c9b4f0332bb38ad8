/*
 * Stand-in for the game-live servers (see README), on the local StandInServer:
 * - SDK api (allin-api[-test].example) /rest/allin/live/token with is_anchor=true: the live
 *   permission of a signed-in game account (game_id and game_token both needed, else 601). The
 *   anchor's uid is computed from the game id (uidFor), the service token from the uid
 *   (tokenFor). Watch requests (is_anchor=false) are left to the other routes.
 * - live api (live-api[.test].media-two.example) /rest/game/live/startPush: a multipart form with
 *   uid, serviceToken, gameId, caption, landscape and the cover image. The token must be the one
 *   the live-permission answer gives for that uid (tokenFor), the cover a non-empty image and the
 *   game id set; a uid whose digits sum to a multiple of 7 is a blocked account (604). A start
 *   that passes gets a stream id and a push url on the push host.
 * - live api /rest/game/live/log: a serialized client-log batch; answers how many bytes it took.
 * - push host (live-push.test.media-two.example) /push/<streamId>: the engine's stream posts
 *   (X-Arya-Segment header, numbered segments, end); unknown streams get 404, an ended one 410.
 */
package com.ixnevio.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GoLiveRoutes implements StandInServer.Route {
    public static final String PUSH_HOST = "live-push.test.media-two.example";
    public static final int ERROR_NO_LIVE_PERMISSION = 601;
    public static final int ERROR_BLOCKED = 604;

    private static final AtomicInteger STREAMS = new AtomicInteger();
    /** Stream id to the bytes received so far, or -1 once ended. */
    public static final Map<String, Long> STREAM_BYTES = new ConcurrentHashMap<>();

    /** The service token the live-permission answer gives a uid, and the only one a start accepts. */
    public static String tokenFor(String uid) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("live-token:" + uid).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("st_");
            for (int i = 0; i < 12; i++) {
                sb.append(String.format("%02x", d[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The live uid of a game account: the game id's digits, or digits computed from it. */
    public static String uidFor(String gameId) {
        String digits = gameId.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            digits = String.valueOf(Math.abs((long) gameId.hashCode()));
        }
        return digits;
    }

    static boolean isBlocked(String uid) {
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
        if (request.host.startsWith("allin-api") && request.path.equals("/rest/allin/live/token")
                && "true".equals(request.param("is_anchor"))) {
            return liveToken(request.param("game_id"), request.param("game_token"));
        }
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

    private StandInServer.Reply liveToken(String gameId, String gameToken) {
        if (gameId == null || gameId.isEmpty() || gameToken == null || gameToken.isEmpty()) {
            return refuse(ERROR_NO_LIVE_PERMISSION, "sign in to the game first");
        }
        String uid = uidFor(gameId);
        return StandInServer.Reply.json("{\"result\":1,\"data\":{\"user_id\":\"" + uid + "\",\"user_name\":\"anchor " + uid
                + "\",\"user_icon\":\"\",\"service_token\":\"" + tokenFor(uid) + "\",\"ssecurity\":\"" + tokenFor("ssecurity:" + uid)
                + "\",\"live_certificate\":true,\"certificate_url\":\"\"}}");
    }

    private StandInServer.Reply startPush(Map<String, byte[]> form) {
        String uid = text(form, "uid");
        if (uid.isEmpty() || !tokenFor(uid).equals(text(form, "serviceToken"))) {
            return refuse(ERROR_NO_LIVE_PERMISSION, "no live permission for this account");
        }
        if (isBlocked(uid)) {
            return refuse(ERROR_BLOCKED, "account " + uid + " is blocked from going live");
        }
        byte[] cover = form.get("cover");
        if (cover == null || cover.length == 0 || text(form, "gameId").isEmpty()) {
            return refuse(400, "cover and game id are required");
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
