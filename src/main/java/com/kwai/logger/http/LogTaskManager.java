/*
 * Asks the log server for a new upload task and emits its id. The request runs on the io
 * scheduler, so the result arrives off the caller's thread.
 */
package com.kwai.logger.http;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public final class LogTaskManager {
    private static final String PATH_PREPARE = "/rest/zt/obiwan/task/prepare";

    private LogTaskManager() {
    }

    public static Observable<String> prepareTaskId(String did, String uid, String token) {
        return Observable.fromCallable(() -> {
            Map<String, String> fields = new HashMap<>();
            fields.put("did", did);
            fields.put("uid", uid);
            fields.put("token", token);
            return ObiwanApiService.get().post(PATH_PREPARE, fields).getString("taskId");
        }).subscribeOn(Schedulers.io());
    }
}
