/*
 * Builds the views of the title bar: the title text, text buttons, icon buttons from a drawable,
 * and image buttons whose normal and selected pictures load from urls.
 */
package com.kwai.yoda.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.kwai.middleware.azeroth.Azeroth;
import com.kwai.middleware.azeroth.async.Async;
import com.kwai.middleware.azeroth.utils.Utils;
import com.kwai.yoda.util.YodaLogUtil;

import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

public class YodaWebTitleBar {

    /**
     * Each build method makes a new view from the values set so far, so one builder can produce
     * several views.
     */
    public static class Builder {
        private final Context mContext;
        private String mText;
        /**
         * Default text colour, an opaque dark grey, used unless setTitleTextColor is called.
         */
        private int mTextColor = 0xFF222222;
        private String mNormalUrl;
        private String mSelectedUrl;
        /**
         * 0 means no resource, and buildImageView then leaves the image empty.
         */
        private int mImageResourceId;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        public Builder setTitleTextColor(int color) {
            mTextColor = color;
            return this;
        }

        public Builder setImageNormalUrl(String url) {
            mNormalUrl = url;
            return this;
        }

        public Builder setImageSelectedUrl(String url) {
            mSelectedUrl = url;
            return this;
        }

        public Builder setImageResourceId(int resourceId) {
            mImageResourceId = resourceId;
            return this;
        }

        public TextView buildTitleTextView() {
            TextView view = buildTextView();
            // Replaces the 15sp size set by buildTextView with 17sp bold, and cuts an over-long
            // single-line title with an ellipsis at its end.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            view.setTypeface(Typeface.DEFAULT_BOLD);
            view.setEllipsize(TextUtils.TruncateAt.END);
            return view;
        }

        public TextView buildTextView() {
            TextView view = new TextView(mContext);
            view.setSingleLine(true);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setTextColor(mTextColor);
            // 12dp of side padding converted by dp, e.g. 36px at density 3.
            int pad = dp(12);
            view.setPadding(pad, 0, pad, 0);
            // Without setText the view starts with no text.
            if (mText != null) {
                view.setText(mText);
            }
            return view;
        }

        public ImageView buildImageView() {
            ImageView view = newImageView();
            if (mImageResourceId != 0) {
                view.setImageResource(mImageResourceId);
            }
            return view;
        }

        /** The pictures load in the background and show once both have arrived. */
        public ImageView buildCustomImageView() {
            final ImageView view = newImageView();
            // The urls are copied into finals so the background task uses the values at build
            // time, not those of later setter calls.
            final String normalUrl = mNormalUrl;
            final String selectedUrl = mSelectedUrl;
            // load blocks on a network call, so the work is handed to Async.submit and the view is
            // returned at once with no picture.
            Async.submit(() -> {
                // The two loads run one after the other; the normal picture is required, and
                // without it the view stays empty even if the selected one arrived.
                Bitmap normal = load(normalUrl);
                Bitmap selected = load(selectedUrl);
                if (normal == null) {
                    return;
                }
                // The drawable is built and set through Utils.runOnUiThread, since view changes
                // belong on the UI thread.
                Utils.runOnUiThread(() -> {
                    StateListDrawable drawable = new StateListDrawable();
                    // Order matters: StateListDrawable uses the first state set that matches, and
                    // the empty set added below matches every state, so the selected picture must
                    // come first; without it only the normal picture shows.
                    if (selected != null) {
                        drawable.addState(new int[]{android.R.attr.state_selected},
                                new BitmapDrawable(mContext.getResources(), selected));
                    }
                    drawable.addState(new int[0], new BitmapDrawable(mContext.getResources(), normal));
                    view.setImageDrawable(drawable);
                });
            });
            return view;
        }

        private ImageView newImageView() {
            ImageView view = new ImageView(mContext);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            int pad = dp(10);
            view.setPadding(pad, 0, pad, 0);
            return view;
        }

        /**
         * Gives null for an empty url, a non-successful response or any exception, which is
         * logged; decodeStream also gives null for data it cannot decode.
         */
        private static Bitmap load(String url) {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            // try-with-resources closes the response, and the inner one its body stream, on every
            // path.
            try (Response response = Azeroth.get().getHttpClient()
                    .newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    return null;
                }
                try (InputStream in = response.body().byteStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                YodaLogUtil.e("YodaWebTitleBar", url + ": " + e.getMessage());
                return null;
            }
        }

        private int dp(int value) {
            // Rounds dp to the nearest pixel by adding 0.5 before the int cast truncates: 10dp at
            // density 2.625 is 26.25 + 0.5 = 26.75, giving 26.
            return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
