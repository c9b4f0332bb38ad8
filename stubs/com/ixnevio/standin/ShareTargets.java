/*
 * Stand-in for the share targets on the device: the maker's app and the channel apps (Weibo,
 * WeChat, QQ). Each takes the share request (ACTION_SEND to its package, the image as a content
 * URI, the channel) and answers with the result code computed from it: 6004 when the app doesn't
 * handle the channel, 6001 when the image can't be opened, 6003 when it isn't an image (a PNG,
 * JPEG, GIF, BMP or WebP with a size), else 0.
 * Every request is kept in REQUESTS, oldest first, and printed as "ShareTargets <app> channel <n>".
 */
package com.ixnevio.standin;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ShareTargets {

    public static final List<Intent> REQUESTS = Collections.synchronizedList(new ArrayList<Intent>());

    /** The channels each app shares to. */
    private static final Map<String, List<Integer>> CHANNELS = new HashMap<>();

    static {
        CHANNELS.put("com.smile.gifmaker", Arrays.asList(0));
        CHANNELS.put("com.sina.weibo", Arrays.asList(1));
        CHANNELS.put("com.tencent.mm", Arrays.asList(2, 3));
        CHANNELS.put("com.tencent.mobileqq", Arrays.asList(4, 5));
    }

    private ShareTargets() {
    }

    public static int answer(Context context, Intent request) {
        REQUESTS.add(request);
        System.out.println("ShareTargets " + request.getPackage() + " channel " + request.getIntExtra("share_channel", -1));
        List<Integer> handled = CHANNELS.get(request.getPackage());
        if (handled == null || !handled.contains(request.getIntExtra("share_channel", -1))) {
            return 6004;
        }
        Uri image = request.getParcelableExtra(Intent.EXTRA_STREAM);
        byte[] bytes;
        try (InputStream in = context.getContentResolver().openInputStream(image)) {
            bytes = StandInServer.readAll(in);
        } catch (Exception e) {
            return 6001;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        return isImage(bytes) && bounds.outWidth > 0 && bounds.outHeight > 0 ? 0 : 6003;
    }

    /** Whether the bytes start as a PNG, JPEG, GIF, BMP or WebP file. */
    private static boolean isImage(byte[] b) {
        return starts(b, 0x89, 'P', 'N', 'G') || starts(b, 0xff, 0xd8, 0xff) || starts(b, 'G', 'I', 'F', '8')
                || starts(b, 'B', 'M') || (starts(b, 'R', 'I', 'F', 'F') && b.length > 12
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P');
    }

    private static boolean starts(byte[] b, int... head) {
        if (b.length < head.length) {
            return false;
        }
        for (int i = 0; i < head.length; i++) {
            if ((b[i] & 0xff) != head[i]) {
                return false;
            }
        }
        return true;
    }
}
