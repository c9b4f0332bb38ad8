/*
 * Stand-in for the live CDN (part of the stand-in server): a GET of a path ending in ".flv" on any
 * host answers with the head of an FLV live stream (audio and video flags, an onMetaData tag with
 * the stream's name and size). The size is the request's w and h parameters, or else follows the
 * stream name's quality suffix: _sd 640x360, _super/_blueray 1920x1080, otherwise 1280x720.
 * Other paths are not answered here (the server then says 404), which is how a dead CDN URL looks.
 */
package com.ixnevio.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class PlayerRoutes implements StandInServer.Route {
    private static final int[] SD = {640, 360};
    private static final int[] HD = {1280, 720};
    private static final int[] FULL_HD = {1920, 1080};

    @Override
    public StandInServer.Reply handle(StandInServer.Request request) {
        if (!"GET".equals(request.method) || !request.path.endsWith(".flv")) {
            return null;
        }
        String name = request.path.substring(request.path.lastIndexOf('/') + 1, request.path.length() - 4);
        int[] size = name.endsWith("_sd") ? SD : name.endsWith("_super") || name.endsWith("_blueray") ? FULL_HD : HD;
        int w = request.param("w") != null ? Integer.parseInt(request.param("w")) : size[0];
        int h = request.param("h") != null ? Integer.parseInt(request.param("h")) : size[1];
        return StandInServer.Reply.bytes("video/x-flv", flvHead(name, w, h));
    }

    static byte[] flvHead(String name, int width, int height) {
        ByteArrayOutputStream meta = new ByteArrayOutputStream();
        amfString(meta, "onMetaData");
        meta.write(8);
        int32(meta, 3);
        amfName(meta, "title");
        amfString(meta, name);
        amfName(meta, "width");
        amfNumber(meta, width);
        amfName(meta, "height");
        amfNumber(meta, height);
        amfName(meta, "");
        meta.write(9);
        byte[] data = meta.toByteArray();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('F');
        out.write('L');
        out.write('V');
        out.write(1);
        out.write(5);
        int32(out, 9);
        int32(out, 0);
        out.write(18);
        int24(out, data.length);
        int24(out, 0);
        out.write(0);
        int24(out, 0);
        out.write(data, 0, data.length);
        int32(out, 11 + data.length);
        return out.toByteArray();
    }

    private static void amfName(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.write(b.length >> 8);
        out.write(b.length);
        out.write(b, 0, b.length);
    }

    private static void amfString(ByteArrayOutputStream out, String s) {
        out.write(2);
        amfName(out, s);
    }

    private static void amfNumber(ByteArrayOutputStream out, double v) {
        out.write(0);
        long bits = Double.doubleToLongBits(v);
        for (int i = 7; i >= 0; i--) {
            out.write((int) (bits >> (i * 8)));
        }
    }

    private static void int24(ByteArrayOutputStream out, int v) {
        out.write(v >> 16);
        out.write(v >> 8);
        out.write(v);
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >> 24);
        int24(out, v);
    }
}
