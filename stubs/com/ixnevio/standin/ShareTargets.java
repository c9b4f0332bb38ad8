/*
 * Stand-in for the share targets on the device: the maker's app and the channel apps (Weibo,
 * WeChat, QQ). Each takes the share request (ACTION_SEND to its package, the image as a content
 * URI, the channel) and answers with the result code computed from it: 6004 when the app doesn't
 * handle the channel, 6001 when the image can't be opened, 6003 when it isn't an image, else 0.
 * Every request is kept in REQUESTS, oldest first.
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
        List<Integer> handled = CHANNELS.get(request.getPackage());
        if (handled == null || !handled.contains(request.getIntExtra("share_channel", -1))) {
            return 6004;
        }
        Uri image = request.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = context.getContentResolver().openInputStream(image)) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, bounds);
            return bounds.outWidth > 0 && bounds.outHeight > 0 ? 0 : 6003;
        } catch (Exception e) {
            return 6001;
        }
    }
}
