/*
 * Stand-in server routes of the web container and the middleware base (see StandInServer).
 *   POST /rest/zt/appsupport/hybrid/biz/checkupdate  bizList=[{bizId,version}]: every business
 *        page the server has with its current version, whatever the client's versions (the client
 *        replaces its whole config with the answer), plus the domain rules (cookie hosts, bridge
 *        API allow-list), in the envelope {"result":1,"data":{...}}.
 *   POST /rest/zt/appsupport/hybrid/pkg/checkupdate  packageList=[{hyId,version}]: each known
 *        package newer than the client's, with its zip url on the requested host and the zip's
 *        MD5 as checksum; resultCode 1.
 *   GET  /hybrid/<hyId>-<version>.zip  (".zip" optional) the package zip, built on request:
 *        _manifest_.json mapping the page url to index.html, and index.html naming the package
 *        and version.
 *   POST /rest/zt/appsupport/configs  sdkVersions=name:version,...: the remote config of each
 *        listed SDK that has one here (none yet).
 */
package com.ixnevio.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class WebRoutes implements StandInServer.Route {

    /** Offline packages the server has: hyId -> latest version. */
    static final Map<String, Integer> PACKAGES = Collections.singletonMap("face-page", 3);
    /** Business pages: bizId -> {version, url, launch options}. */
    static final Map<String, Object[]> BIZ = Collections.singletonMap("face-verify", new Object[]{
            2, "https://promo-three.example/face/verify.html",
            "{\"title\":\"Verify\",\"topBarPosition\":\"default\",\"hyId\":\"face-page\"}"});
    /** Remote config per SDK name. */
    static final Map<String, String> CONFIGS = Collections.emptyMap();

    private static final Pattern ZIP = Pattern.compile("^/hybrid/([\\w-]+)-(\\d+)(?:\\.zip)?$");

    @Override
    public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        switch (request.path) {
            case "/rest/zt/appsupport/hybrid/biz/checkupdate":
                return ok(bizUpdate());
            case "/rest/zt/appsupport/hybrid/pkg/checkupdate":
                return ok(packageUpdate(request.host, versions(request.param("packageList"), "hyId")));
            case "/rest/zt/appsupport/configs":
                return ok(configs(request.param("sdkVersions")));
            default:
                break;
        }
        Matcher zip = ZIP.matcher(request.path);
        if (zip.matches() && PACKAGES.containsKey(zip.group(1))) {
            return StandInServer.Reply.bytes("application/zip",
                    buildZip(zip.group(1), Integer.parseInt(zip.group(2))));
        }
        return null;
    }

    private static StandInServer.Reply ok(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 1);
        reply.add("data", data);
        return StandInServer.Reply.json(reply.toString());
    }

    /** The client's versions by id from a [{<idKey>, version}] list; empty when absent. */
    private static Map<String, Integer> versions(String list, String idKey) {
        Map<String, Integer> versions = new HashMap<>();
        if (list == null || list.isEmpty()) {
            return versions;
        }
        for (JsonElement item : JsonParser.parseString(list).getAsJsonArray()) {
            JsonObject entry = item.getAsJsonObject();
            versions.put(entry.get(idKey).getAsString(), entry.get("version").getAsInt());
        }
        return versions;
    }

    private static JsonObject bizUpdate() {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Object[]> biz : BIZ.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("bizId", biz.getKey());
            entry.addProperty("version", (Integer) biz.getValue()[0]);
            entry.addProperty("url", (String) biz.getValue()[1]);
            entry.add("launchOptions", JsonParser.parseString((String) biz.getValue()[2]));
            list.add(entry);
        }
        JsonObject domain = new JsonObject();
        domain.add("injectCookies", new Gson().toJsonTree(Arrays.asList("promo-three.example")));
        JsonObject apiMap = new JsonObject();
        apiMap.add("promo-three.example", new Gson().toJsonTree(Arrays.asList("component\\..*", "webview\\..*", "ui\\..*")));
        domain.add("jsBridgeApiMap", apiMap);
        domain.addProperty("enableOfflinePackage", true);
        domain.addProperty("enablePreloadWebView", false);
        JsonObject data = new JsonObject();
        data.addProperty("degraded", false);
        data.add("bizList", list);
        data.add("domainInfo", domain);
        return data;
    }

    private static JsonObject packageUpdate(String host, Map<String, Integer> client) throws IOException {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> pkg : PACKAGES.entrySet()) {
            Integer known = client.get(pkg.getKey());
            if (known != null && known >= pkg.getValue()) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("hyId", pkg.getKey());
            entry.addProperty("packageUrl", "http://" + host + "/hybrid/" + pkg.getKey() + "-" + pkg.getValue() + ".zip");
            entry.addProperty("checksum", md5(buildZip(pkg.getKey(), pkg.getValue())));
            entry.addProperty("version", pkg.getValue());
            entry.addProperty("packageType", 0);
            entry.addProperty("loadType", 2);
            list.add(entry);
        }
        JsonObject data = new JsonObject();
        data.addProperty("resultCode", 1);
        data.add("packages", list);
        return data;
    }

    private static JsonObject configs(String sdkVersions) {
        JsonObject data = new JsonObject();
        if (sdkVersions == null) {
            return data;
        }
        for (String item : sdkVersions.split(",")) {
            String name = item.split(":")[0];
            if (CONFIGS.containsKey(name)) {
                data.addProperty(name, CONFIGS.get(name));
            }
        }
        return data;
    }

    static byte[] buildZip(String hyId, int version) throws IOException {
        Map<String, String> files = new LinkedHashMap<>();
        files.put("_manifest_.json", "{\"files\":{\"https://promo-three.example/" + hyId
                + "/index.html\":\"index.html\"}}");
        files.put("index.html", "<html><body>" + hyId + " " + version + "</body></html>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                ZipEntry entry = new ZipEntry(file.getKey());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
