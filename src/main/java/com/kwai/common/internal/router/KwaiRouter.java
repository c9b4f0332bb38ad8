/*
 * Opens SDK screens by id (KwaiRouterCatalog): get(id).with(key, value)...request(). An activity
 * target is started with the values as string extras; a FrameView target is shown over the last
 * activity. A request with a RouterResponse gets the screen's answer (FrameView.sendResponse or
 * response(requestId, text)); a target that is missing answers {"code":-1,"message":...}.
 */
package com.kwai.common.internal.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.GlobalData;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;
import com.kwai.common.utils.ThreadUtil;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class KwaiRouter {

    public static final String EXTRA_REQUEST_ID = "router_request_id";
    private static final String TAG = "KwaiRouter";
    private static final KwaiRouter INSTANCE = new KwaiRouter();

    public interface RouterResponse {
        void handleResponse(String response);
    }

    private final Map<String, RouterResponse> mPending = new ConcurrentHashMap<>();
    private final AtomicInteger mNextId = new AtomicInteger();

    public static KwaiRouter getInstance() {
        return INSTANCE;
    }

    public Builder get(String id) {
        return new Builder(id);
    }

    /** Delivers a screen's answer to the request that opened it; later answers are dropped. */
    public void response(String requestId, String response) {
        RouterResponse callback = requestId == null ? null : mPending.remove(requestId);
        if (callback != null) {
            callback.handleResponse(response);
        }
    }

    public class Builder {
        private final String mId;
        private final Bundle mExtras = new Bundle();

        Builder(String id) {
            mId = id;
        }

        public Builder with(String key, String value) {
            mExtras.putString(key, value);
            return this;
        }

        public void request() {
            request(null);
        }

        public void request(final RouterResponse response) {
            final String requestId = String.valueOf(mNextId.incrementAndGet());
            mExtras.putString(EXTRA_REQUEST_ID, requestId);
            if (response != null) {
                mPending.put(requestId, response);
            }
            ThreadUtil.executeUI(new Runnable() {
                @Override
                public void run() {
                    open(requestId);
                }
            });
        }

        private void open(String requestId) {
            String className = KwaiRouterCatalog.TARGETS.get(mId);
            try {
                Class<?> target = Class.forName(className == null ? "" : className);
                Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
                if (Activity.class.isAssignableFrom(target)) {
                    Context context = activity != null ? activity : GlobalData.getContext();
                    Intent intent = new Intent(context, target).putExtras(mExtras);
                    if (activity == null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                } else if (FrameView.class.isAssignableFrom(target) && activity != null) {
                    FrameView frame = (FrameView) target.getConstructor(Activity.class, Bundle.class)
                            .newInstance(activity, mExtras);
                    FrameViewContainer container = FrameViewContainer.getCurrent();
                    if (container == null || container.getActivity() != activity) {
                        container = FrameViewContainer.newInstance(activity);
                    }
                    container.addFrame(frame);
                } else {
                    fail(requestId, "no activity to show " + mId);
                }
            } catch (Exception e) {
                Flog.e(TAG, "cannot open " + mId + ": " + e);
                fail(requestId, "no router target " + mId);
            }
        }

        private void fail(String requestId, String message) {
            try {
                response(requestId, new JSONObject().put("code", -1).put("message", message).toString());
            } catch (Exception ignored) {
                mPending.remove(requestId);
            }
        }
    }
}
