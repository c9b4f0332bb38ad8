/*
 * Hands an image to the app that shares it: the maker's app for shareMessage (the game user, the
 * link, title and text go with it) or the app of a share channel for Share. The image is written
 * under the app's files, offered through the FileProvider of share_file_paths, and a loading
 * dialog (activity_loading) shows until the app answers with the result code: 0 shared, 6001
 * failed, 6002 cancelled (the dialog was cancelled), 6003 bad data, 6004 channel not supported.
 */
package com.kwai.opensdk.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevio.standin.ShareTargets;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.share.AllInShareListener;
import com.kwai.common.utils.PackageUtil;
import com.kwai.common.utils.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A single instance serves the whole process and keeps no per-share state. Each send builds its
 * own Answer, so several shares can be in flight at once, each with its own dialog and listener.
 */
public class ShareManager {

    private static final String TAG = "ShareManager";

    /**
     * FAILED is reported when the image cannot be written, and CANCEL when the loading dialog is
     * cancelled. Every other code comes from the receiving app's answer and is compared with
     * SUCCESS only to build the message.
     */
    private static final int SUCCESS = 0;
    public static final int FAILED = 6001;
    private static final int CANCEL = 6002;

    /** The channels of Share.share (KuaishouShare's constants); any other goes to the maker's app. */
    private static final int WEI_BO = 1;
    private static final int WEI_XIN_SESSION = 2;
    private static final int WEI_XIN_TIMELINE = 3;
    private static final int QQ = 4;
    private static final int QQ_ZONE = 5;

    /**
     * This suffix is appended to the app's package name to form the FileProvider authority. That
     * authority has to match the declared provider, or getUriForFile fails.
     */
    private static final String AUTHORITY_SUFFIX = ".fileprovider";
    private static final String SHARE_DIR = "kwai_share";
    /**
     * Twelve frames are added at 80 ms each and the animation loops, so one cycle of the loading
     * animation takes 960 ms.
     */
    private static final int[] LOADING_FRAMES = {
            R.drawable.kwai_loading01, R.drawable.kwai_loading02, R.drawable.kwai_loading03,
            R.drawable.kwai_loading04, R.drawable.kwai_loading05, R.drawable.kwai_loading06,
            R.drawable.kwai_loading07, R.drawable.kwai_loading08, R.drawable.kwai_loading09,
            R.drawable.kwai_loading10, R.drawable.kwai_loading11, R.drawable.kwai_loading12};

    private static final ShareManager INSTANCE = new ShareManager();

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    private ShareManager() {
    }

    /** Shares the image with the link, title and text to the maker's app; the answer is only logged. */
    public void shareMessage(Activity activity, String gameUserId, String extraInfo, String url, String title,
                             String description, byte[] image) {
        // A null or empty image ends the call with only a log line: no dialog is shown and no
        // intent is built.
        if (image == null || image.length == 0) {
            Flog.e(TAG, "shareMessage: no image");
            return;
        }
        // Channel 0 marks a message share. setPackage limits the intent to the maker's app.
        Intent request = new Intent(Intent.ACTION_SEND).setPackage(PackageUtil.KWAI_PACKAGE)
                .putExtra("share_channel", 0)
                .putExtra("game_user_id", gameUserId)
                .putExtra("extra_info", extraInfo)
                .putExtra("share_url", url)
                .putExtra(Intent.EXTRA_TITLE, title)
                .putExtra(Intent.EXTRA_TEXT, description);
        send(activity, request, image, new AllInShareListener() {
            @Override
            public void onResult(int code, String msg) {
                Flog.i(TAG, "shareMessage answered " + code + " " + msg);
            }
        });
    }

    /** Shares the image to the app of the channel; the listener hears its result code. */
    public void shareImage(Activity activity, byte[] image, int channel, AllInShareListener listener) {
        // Example: channel 3 targets the same package as channel 2, and channel 0 or 7 falls
        // through to the maker's app. In every case the raw channel number still travels in
        // share_channel.
        Intent request = new Intent(Intent.ACTION_SEND).setPackage(targetPackage(channel))
                .putExtra("share_channel", channel);
        send(activity, request, image, listener);
    }

    private static String targetPackage(int channel) {
        switch (channel) {
            case WEI_BO:
                return "com.sina.weibo";
            case WEI_XIN_SESSION:
            case WEI_XIN_TIMELINE:
                return "com.tencent.mm";
            case QQ:
            case QQ_ZONE:
                return "com.tencent.mobileqq";
            default:
                return PackageUtil.KWAI_PACKAGE;
        }
    }

    private void send(final Activity activity, final Intent request, final byte[] image, AllInShareListener listener) {
        // With no activity, the application context is used for the file and the URI. showLoading
        // then returns without a dialog, and the share still runs.
        final Context context = activity != null ? activity : GlobalData.getContext();
        final Answer answer = new Answer(listener);
        // Showing the dialog and giving the answer are both queued on the main thread, so they can
        // race. If the answer runs first, showLoading sees given set and shows nothing.
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                answer.showLoading(activity);
            }
        });
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Writing the file and getting the receiving app's answer run on a worker thread.
                // The code that ShareTargets.answer returns is posted back as the result.
                File file = write(context, image);
                if (file == null) {
                    answer.post(FAILED, "cannot write the image");
                    return;
                }
                // EXTRA_STREAM carries a content URI rather than the file path, and the read-grant
                // flag lets the receiving app open it without access to this app's files folder.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + AUTHORITY_SUFFIX, file);
                request.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                int code = ShareTargets.answer(context, request);
                // Any code other than SUCCESS is passed through unchanged with a message that
                // names it; for example, 6004 gives "share answered 6004".
                answer.post(code, code == SUCCESS ? "success" : "share answered " + code);
            }
        });
    }

    /** Writes the image to a new file under files/kwai_share (a path of share_file_paths). */
    private static File write(Context context, byte[] image) {
        try {
            File dir = new File(context.getFilesDir(), SHARE_DIR);
            // A missing folder is created. If the folder cannot be made, or the path exists but is
            // not a folder, null is returned and send reports FAILED.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            // createTempFile makes a new file with a unique name, so concurrent shares each write
            // their own file. Nothing here deletes these files.
            File file = File.createTempFile("share_", ".img", dir);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(image);
            }
            return file;
        } catch (Exception e) {
            Flog.e(TAG, "write image: " + e);
            return null;
        }
    }

    /** One share's answer: given once, on the main thread, closing the loading dialog. */
    private static final class Answer {
        private final AllInShareListener listener;
        /**
         * Set by the first give. Later answers are dropped, such as the worker's code arriving
         * after a cancel.
         */
        private final AtomicBoolean given = new AtomicBoolean();
        /**
         * Used only on the main thread, in showLoading and give. It stays null when no dialog
         * could be shown.
         */
        private Dialog loading;

        Answer(AllInShareListener listener) {
            this.listener = listener;
        }

        void showLoading(Activity activity) {
            // No dialog is shown without a live activity, or once the answer has already been
            // given.
            if (activity == null || activity.isFinishing() || given.get()) {
                return;
            }
            loading = new Dialog(activity, R.style.dialog_style);
            loading.setContentView(R.layout.activity_loading);
            ((TextView) loading.findViewById(R.id.label)).setText(R.string.loading);
            AnimationDrawable frames = new AnimationDrawable();
            for (int frame : LOADING_FRAMES) {
                frames.addFrame(activity.getResources().getDrawable(frame), 80);
            }
            frames.setOneShot(false);
            ((ImageView) loading.findViewById(R.id.loading)).setImageDrawable(frames);
            frames.start();
            // Touching outside does not cancel the dialog, but back does, and that reports CANCEL
            // to the listener.
            loading.setCanceledOnTouchOutside(false);
            loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    give(CANCEL, "share cancelled");
                }
            });
            loading.show();
        }

        void post(final int code, final String msg) {
            // Workers call post, which moves give onto the main thread so the dialog and the
            // listener are touched only there.
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    give(code, msg);
                }
            });
        }

        private void give(int code, String msg) {
            // compareAndSet lets only the first caller through. After a cancel the worker's later
            // code never reaches the listener, and after a result a cancel is ignored.
            if (!given.compareAndSet(false, true)) {
                return;
            }
            // dismiss does not run the cancel listener, so a normal answer does not also report
            // CANCEL.
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }
            listener.onResult(code, msg);
        }
    }
}
