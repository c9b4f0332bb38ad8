/*
 * Stand-in for the SDK core's own server (test host allin-api-test.example): sign-in, binding,
 * live tokens, the common config sync and statistics reports. Game tokens are derived from the
 * game id with a key only this server knows, so a token is checked by recomputing it; live
 * accounts and tokens are derived from the game account the same way. Also the account deletion
 * page (test host account-test.example, the account from the web container's cookies) and the
 * deletion it submits, which the account's next sign-in reports with the days left. A game account gets a live
 * token (anchor or viewer) only once it has granted it: the permission dialog's login gives an
 * authorization code whose exchange binds the maker's account; until then the token route
 * refuses. A maker's account of a 170 phone number has no real name on record: its live token
 * carries certificate_url (a face verification order) and the live server refuses its start
 * (GoLiveRoutes) until the face SDK passes the order (certify).
 */
package com.ixnevio.standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class CoreRoutes implements StandInServer.Route {

    public static final String HOST = "allin-api-test.example";
    private static final String KEY = "core-stand-in-" + System.nanoTime();
    private final Set<String> knownAccounts = Collections.synchronizedSet(new HashSet<String>());
    public static final String ACCOUNT_HOST = "account-test.example";
    /** Days between a deletion's submission and the account's end. */
    private static final int DELETE_DAYS = 7;
    /** Game id -> when its deletion was submitted. */
    private final Map<String, Long> deletions = new ConcurrentHashMap<>();
    /** The authorization code each game account granted with, per kind (game id + "/" + is_anchor). */
    private final Map<String, String> grants = new ConcurrentHashMap<>();
    /** Live user ids needing real-name verification: false until the face check passes. */
    private static final Map<String, Boolean> REAL_NAME = new ConcurrentHashMap<>();

    @Override
    public StandInServer.Reply handle(StandInServer.Request r) throws Exception {
        if (ACCOUNT_HOST.equals(r.host)) {
            return deletionPage(r);
        }
        if (!HOST.equals(r.host)) {
            return null;
        }
        switch (r.path) {
            case "/rest/allin/user/login":
                return login(r);
            case "/rest/allin/user/bind":
                return bind(r);
            case "/rest/allin/live/token":
                return liveToken(r);
            case "/rest/allin/sdk/config":
                return StandInServer.Reply.json(new JSONObject().put("result", 1)
                        .put("data", new JSONObject().put("appId", value(r, "app_id"))).toString());
            case "/rest/allin/log/report":
                JSONObject event = new JSONObject(r.text());
                return StandInServer.Reply.json(new JSONObject().put("result", 1)
                        .put("event", event.optString("event")).toString());
            default:
                if (r.path.startsWith("/icon/") && r.path.endsWith(".png")) {
                    return icon(r.path.substring(6, r.path.length() - 4));
                }
                return null;
        }
    }

    private static String value(StandInServer.Request r, String name) {
        String v = r.param(name);
        return v == null ? "" : v;
    }

    static String hash(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(String.format("%02x", d[i]));
        }
        return sb.toString();
    }

    static String gameToken(String gameId) throws Exception {
        return hash(KEY + "/token/" + gameId);
    }

    private static StandInServer.Reply error(int code, String msg) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("result", code).put("error_msg", msg).toString());
    }

    /** A game account per app, device and login type; guests (visitor) count as minors with 60 minutes. */
    private StandInServer.Reply login(StandInServer.Request r) throws Exception {
        String appId = value(r, "app_id");
        String deviceId = value(r, "device_id");
        String type = value(r, "login_type");
        if (appId.isEmpty() || deviceId.isEmpty()) {
            return error(-1001, "app_id and device_id are required");
        }
        String gameId = "g" + hash(appId + "/" + deviceId + "/" + type).substring(0, 12);
        boolean guest = "visitor".equals(type);
        Long deleted = deletions.get(gameId);
        JSONObject data = new JSONObject()
                .put("game_id", gameId)
                .put("game_token", gameToken(gameId))
                .put("new_user", knownAccounts.add(gameId))
                .put("submit_delete", deleted != null)
                .put("delete_last_time", deleted == null ? 0
                        : DELETE_DAYS - TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - deleted))
                .put("adult", !guest)
                .put("left_minutes", guest ? 60 : -1);
        return StandInServer.Reply.json(new JSONObject().put("result", 1).put("data", data).toString());
    }

    /** The deletion page of the account whose game id and token the cookies carry, and its submission. */
    private StandInServer.Reply deletionPage(StandInServer.Request r) throws Exception {
        String gameId = cookie(r, "game_id");
        if (gameId.isEmpty() || !gameToken(gameId).equals(cookie(r, "game_token"))) {
            return new StandInServer.Reply(401, "text/html; charset=utf-8",
                    "<html><body>Sign in first</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        if (r.path.equals("/game-logout/index")) {
            return new StandInServer.Reply(200, "text/html; charset=utf-8", ("<html><head><title>Delete account</title></head>"
                    + "<body><p>Account " + gameId + " is deleted " + DELETE_DAYS + " days after you confirm.</p>"
                    + "<form method=\"post\" action=\"/game-logout/submit\"><button>Delete</button></form></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        if (r.path.equals("/game-logout/submit") && r.method.equals("POST")) {
            deletions.put(gameId, System.currentTimeMillis());
            return StandInServer.Reply.json(new JSONObject().put("result", 1).put("game_id", gameId)
                    .put("delete_last_time", DELETE_DAYS).toString());
        }
        return null;
    }

    private static String cookie(StandInServer.Request r, String name) {
        List<String> header = r.headers.get("Cookie");
        Matcher m = Pattern.compile("(?:^|;\\s*)" + name + "=([^;]*)").matcher(header == null ? "" : String.join(";", header));
        return m.find() ? m.group(1) : "";
    }

    /** A 16x16 avatar in one colour computed from the user id. */
    private static StandInServer.Reply icon(String userId) throws Exception {
        int rgb = hash(userId).hashCode() & 0xffffff;
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return StandInServer.Reply.bytes("image/png", out.toByteArray());
    }

    private StandInServer.Reply bind(StandInServer.Request r) throws Exception {
        String gameId = value(r, "game_id");
        if (!gameToken(gameId).equals(value(r, "game_token"))) {
            return error(-1005, "game token invalid");
        }
        return StandInServer.Reply.json(new JSONObject().put("result", 1)
                .put("platform", value(r, "platform")).toString());
    }

    private StandInServer.Reply liveToken(StandInServer.Request r) throws Exception {
        String gameId = value(r, "game_id");
        if (gameId.isEmpty() || !gameToken(gameId).equals(value(r, "game_token"))) {
            return error(100110002, "game token invalid");
        }
        String code = r.param("code");
        if (code != null && code.isEmpty()) {
            return error(100110003, "authorization code missing");
        }
        boolean anchor = Boolean.parseBoolean(value(r, "is_anchor"));
        if (code != null) {
            grants.put(gameId + "/" + anchor, code);
        } else if ((code = grants.get(gameId + "/" + anchor)) == null) {
            return error(100110004, "live not granted for this account");
        }
        String account = gameId + "/" + code;
        String userId = String.valueOf(Math.abs(hash(account).hashCode()));
        JSONObject data = new JSONObject()
                .put("user_id", userId)
                .put("user_name", "player_" + userId.substring(0, Math.min(4, userId.length())))
                .put("user_icon", "http://" + HOST + "/icon/" + userId + ".png")
                .put("service_token", hash(KEY + "/service/" + userId + "/" + anchor))
                .put("ssecurity", hash(KEY + "/security/" + userId))
                .put("live_certificate", false);
        String phone = BridgeRoutes.PHONES.get(code);
        if (phone != null && phone.startsWith("170")) {
            REAL_NAME.putIfAbsent(userId, false);
        }
        if (needsRealName(userId)) {
            String order = "fo" + hash(KEY + "/face/" + userId).substring(0, 12);
            data.put("certificate_url", "http://face.test.media-two.example/verify?orderNo=" + order + "&openApiUserId=" + userId
                    + "&openApiAppId=wb-stand-in&openApiNonce=" + hash(order).substring(0, 8)
                    + "&openApiSign=" + hash(KEY + "/sign/" + order) + "&keyLicence=" + hash(KEY + "/licence"));
        }
        return StandInServer.Reply.json(new JSONObject().put("result", 1).put("data", data).toString());
    }

    static boolean needsRealName(String userId) {
        return Boolean.FALSE.equals(REAL_NAME.get(userId));
    }

    /** The face SDK passed the verification order of live account userId: it is certified. */
    public static void certify(String userId) {
        REAL_NAME.replace(userId, false, true);
    }
}
