/*
 * HTTP access to the log server. init sets the product name (kpn) and service id (sid) sent with
 * every request and the test-environment switch, read at each request: the test host is plain
 * http. Requests are form or multipart POSTs answered with JSON whose "result" is 1 on success;
 * any other result becomes an IOException carrying the server's "error_msg". Calls block, so
 * callers run them off the main thread.
 */
package com.kwai.logger.http;

import com.kwai.logger.KwaiUploadListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.function.Supplier;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public final class ObiwanApiService {
    private static final String HOST = "https://obiwan.example";
    private static final String TEST_HOST = "http://obiwan-test.example";
    private static final MediaType ZIP = MediaType.parse("application/zip");
    private static final ObiwanApiService INSTANCE = new ObiwanApiService();

    private final OkHttpClient mClient = new OkHttpClient();
    private String mKpn;
    private String mSid;
    private Supplier<Boolean> mTestEnv;

    private ObiwanApiService() {
    }

    public static ObiwanApiService get() {
        return INSTANCE;
    }

    public void init(String kpn, String sid, Supplier<Boolean> testEnv) {
        mKpn = kpn;
        mSid = sid;
        mTestEnv = testEnv;
    }

    /** A form POST of the fields plus kpn and sid. */
    public JSONObject post(String path, Map<String, String> fields) throws IOException, JSONException {
        FormBody.Builder body = new FormBody.Builder().add("kpn", mKpn).add("sid", mSid);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.add(field.getKey(), field.getValue() == null ? "" : field.getValue());
        }
        return execute(path, body.build());
    }

    /**
     * A multipart POST of the fields plus kpn and sid, and the file as part "file"; the listener
     * hears the bytes written so far.
     */
    public JSONObject upload(String path, Map<String, String> fields, File file, KwaiUploadListener progress)
            throws IOException, JSONException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("kpn", mKpn).addFormDataPart("sid", mSid);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            body.addFormDataPart(field.getKey(), field.getValue() == null ? "" : field.getValue());
        }
        body.addFormDataPart("file", file.getName(), RequestBody.create(ZIP, file));
        return execute(path, new ProgressBody(body.build(), progress));
    }

    private JSONObject execute(String path, RequestBody body) throws IOException, JSONException {
        String host = mTestEnv != null && mTestEnv.get() ? TEST_HOST : HOST;
        Request request = new Request.Builder().url(host + path).post(body).build();
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("http " + response.code() + " " + path);
            }
            JSONObject json = new JSONObject(response.body().string());
            if (json.optInt("result") != 1) {
                throw new IOException("result " + json.optInt("result") + " " + json.optString("error_msg"));
            }
            return json;
        }
    }

    /** Passes a body through, telling the listener how many of its bytes went out. */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody mBody;
        private final KwaiUploadListener mListener;

        ProgressBody(RequestBody body, KwaiUploadListener listener) {
            mBody = body;
            mListener = listener;
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long mWritten;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    mWritten += byteCount;
                    mListener.onProgress(mWritten, total);
                }
            });
            mBody.writeTo(counting);
            counting.flush();
        }
    }
}
