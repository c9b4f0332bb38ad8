/*
 * What every live-play reply carries: the result code (1 is success) and an error message. A
 * reply parsed as just this interface (stopPlay, race) is read through Adapter into a plain
 * result.
 */
package com.kwai.gzone.live.opensdk.http.response;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

@JsonAdapter(BaseLiveResponse.Adapter.class)
public interface BaseLiveResponse {
    int getResultCode();

    String getErrorMessage();

    /** Gson can't build an interface, so it reads the two fields into a Result. */
    class Adapter implements JsonDeserializer<BaseLiveResponse> {
        @Override
        public BaseLiveResponse deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
            JsonObject object = json.getAsJsonObject();
            JsonElement result = object.get("result");
            JsonElement message = object.get("error_message");
            return new Result(result != null && !result.isJsonNull() ? result.getAsInt() : 0,
                    message != null && !message.isJsonNull() ? message.getAsString() : null);
        }
    }

    final class Result implements BaseLiveResponse {
        private final int resultCode;
        private final String errorMessage;

        Result(int resultCode, String errorMessage) {
            this.resultCode = resultCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public int getResultCode() {
            return resultCode;
        }

        @Override
        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
