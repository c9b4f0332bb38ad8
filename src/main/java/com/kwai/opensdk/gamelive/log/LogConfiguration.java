/*
 * Settings of the client-log pipeline: the database the events wait in, how many stored events
 * go in one batch and how long after an event is stored its batch is sent, how often a failed
 * event is retried, and the sender, which posts the serialized batch to the live server's log
 * method.
 */
package com.kwai.opensdk.gamelive.log;

import com.google.protobuf.nano.MessageNano;
import com.kuaishou.client.log.packages.nano.ClientLog;
import com.kwai.opensdk.gamelive.log.storage.LogRecordDatabaseHelper;
import com.kwai.opensdk.gamelive.network.MethodToUrl;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogConfiguration {
    public static final String METHOD_LOG = "/rest/game/live/log";

    public String getDatabaseName() {
        return LogRecordDatabaseHelper.DATABASE_NAME;
    }

    public int getMaxFailedCount() {
        return 3;
    }

    public int getBatchSize() {
        return 50;
    }

    public long getSendDelayMillis() {
        return 10 * 1000;
    }

    public LogSender createLogSender() {
        final OkHttpClient client = new OkHttpClient();
        return new LogSender() {
            @Override
            public boolean send(ClientLog.BatchReportEvent batch) {
                Request request = new Request.Builder().url(MethodToUrl.getUrl(METHOD_LOG))
                        .post(RequestBody.create(MediaType.parse("application/x-protobuf"), MessageNano.toByteArray(batch)))
                        .build();
                try (Response response = client.newCall(request).execute()) {
                    return response.isSuccessful();
                } catch (Exception e) {
                    return false;
                }
            }
        };
    }
}
