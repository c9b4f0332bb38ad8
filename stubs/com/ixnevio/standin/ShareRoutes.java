/*
 * Stand-in for the image hosts the game shares from: GET /share/WxH.png (W and H 1 to 2048) on any
 * host answers a PNG of that size filled with a colour taken from the host and path. Other paths
 * aren't this route's (the server answers 404).
 */
package com.ixnevio.standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ShareRoutes implements StandInServer.Route {

    private static final Pattern IMAGE = Pattern.compile("/share/(\\d{1,4})x(\\d{1,4})\\.png");

    @Override
    public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
        Matcher m = IMAGE.matcher(request.path);
        if (!"GET".equals(request.method) || !m.matches()) {
            return null;
        }
        int width = Integer.parseInt(m.group(1));
        int height = Integer.parseInt(m.group(2));
        if (width < 1 || height < 1 || width > 2048 || height > 2048) {
            return null;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color((request.host + request.path).hashCode() & 0xffffff));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return StandInServer.Reply.bytes("image/png", out.toByteArray());
    }
}
