/*
 * Stand-in for the log server (Obiwan: task, upload and config endpoints) and the device
 * fingerprint server (cloud id, event and statistics reports). Task ids are made from the
 * request; an upload is unzipped and kept in UPLOADS with its fields so a test can check the
 * files; the config lists the product's tasks that got no upload yet; the cloud id is derived
 * from the device description the request sends.
 */
package com.ixnevio.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class LogsRoutes implements StandInServer.Route {

    /** An upload received: its form fields and the files of its zip by name. */
    public static final class Upload {
        public final Map<String, String> fields;
        public final Map<String, String> files;

        Upload(Map<String, String> fields, Map<String, String> files) {
            this.fields = fields;
            this.files = files;
        }
    }

    public static final List<Upload> UPLOADS = Collections.synchronizedList(new ArrayList<>());
    /** Prepared tasks by id: {kpn, did, uid, uploaded}. */
    private static final Map<String, Map<String, String>> TASKS = new LinkedHashMap<>();
    private static final AtomicInteger COUNTER = new AtomicInteger();

    @Override
    public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        if (request.host.startsWith("obiwan")) {
            switch (request.path) {
                case "/rest/zt/obiwan/task/prepare":
                    return prepare(request.params);
                case "/rest/zt/obiwan/upload":
                    return upload(request);
                case "/rest/zt/obiwan/config":
                    return config(request.params);
                default:
                    return null;
            }
        }
        if (request.host.startsWith("dfp")) {
            switch (request.path) {
                case "/rest/zt/dfp/cloudid":
                    return cloudId(new JSONObject(request.text()));
                case "/rest/zt/dfp/event":
                case "/rest/zt/dfp/stats":
                    return ok(new JSONObject().put("received", new JSONObject(request.text()).length()));
                default:
                    return null;
            }
        }
        return null;
    }

    private static StandInServer.Reply prepare(Map<String, String> params) throws Exception {
        String did = params.get("did");
        String uid = params.get("uid");
        if (isEmpty(did) || isEmpty(params.get("kpn"))) {
            return error("did and kpn are required");
        }
        String taskId = "task-" + COUNTER.incrementAndGet() + "-" + hex(did + "|" + uid).substring(0, 8);
        Map<String, String> task = new LinkedHashMap<>();
        task.put("kpn", params.get("kpn"));
        task.put("did", did);
        task.put("uid", uid);
        synchronized (TASKS) {
            TASKS.put(taskId, task);
        }
        return ok(new JSONObject().put("taskId", taskId));
    }

    private static StandInServer.Reply upload(StandInServer.Request request) throws Exception {
        String type = request.headers.get("Content-Type").get(0);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        // ISO-8859-1 keeps one char per byte, so the file part converts back to its bytes.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, String> files = new LinkedHashMap<>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - 2);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                files.putAll(unzip(value.getBytes(StandardCharsets.ISO_8859_1)));
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        Map<String, String> task;
        synchronized (TASKS) {
            task = TASKS.get(fields.get("taskId"));
        }
        if (task == null) {
            return error("unknown task " + fields.get("taskId"));
        }
        if (files.isEmpty()) {
            return error("no files");
        }
        task.put("uploaded", "true");
        UPLOADS.add(new Upload(fields, files));
        return ok(new JSONObject().put("taskId", fields.get("taskId")).put("files", files.size()));
    }

    private static StandInServer.Reply config(Map<String, String> params) throws Exception {
        JSONArray tasks = new JSONArray();
        synchronized (TASKS) {
            for (Map.Entry<String, Map<String, String>> task : TASKS.entrySet()) {
                if (task.getValue().get("kpn").equals(params.get("kpn")) && !task.getValue().containsKey("uploaded")) {
                    tasks.put(new JSONObject().put("taskId", task.getKey()).put("extraInfo", ""));
                }
            }
        }
        return ok(new JSONObject().put("tasks", tasks));
    }

    /** A valid local id ("ANDROID_" and 16 hex digits) is confirmed; otherwise a cloud id is made. */
    private static StandInServer.Reply cloudId(JSONObject request) throws Exception {
        String local = request.optString("local_did");
        if (local.matches("ANDROID_[0-9a-f]{16}")) {
            return StandInServer.Reply.json(new JSONObject().put("action", 2).put("did_tag", "7").toString());
        }
        String device = request.optString("device");
        if (device.isEmpty()) {
            return StandInServer.Reply.json(new JSONObject().put("action", 0).toString());
        }
        return StandInServer.Reply.json(new JSONObject().put("action", 1)
                .put("cloud_did", "ANDROID_" + hex(device).substring(0, 16)).put("did_tag", "1").toString());
    }

    private static Map<String, String> unzip(byte[] zip) throws IOException {
        Map<String, String> files = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                files.put(entry.getName(), new String(StandInServer.readAll(in), StandardCharsets.UTF_8));
            }
        }
        return files;
    }

    private static StandInServer.Reply ok(JSONObject json) throws Exception {
        return StandInServer.Reply.json(json.put("result", 1).toString());
    }

    private static StandInServer.Reply error(String message) throws Exception {
        return StandInServer.Reply.json(new JSONObject().put("result", 0).put("error_msg", message).toString());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String hex(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
