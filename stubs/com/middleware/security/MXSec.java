/*
 * Stand-in for the device-security SDK's request signer (a native library in the real app): the
 * signature is an HMAC-SHA256 over the sign source, keyed by the app key, the business name and
 * the key index, in lower-case hex.
 */
package com.middleware.security;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class MXSec {
    private static final MXSec INSTANCE = new MXSec();
    private final Wrapper wrapper = new Wrapper();

    private MXSec() {
    }

    public static MXSec get() {
        return INSTANCE;
    }

    public Wrapper getWrapper() {
        return wrapper;
    }

    public static final class Wrapper {
        public String atlasSign(String bizName, String appKey, int keyIndex, String source) {
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec((appKey + "|" + bizName + "|" + keyIndex).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                StringBuilder hex = new StringBuilder();
                for (byte b : mac.doFinal(source.getBytes(StandardCharsets.UTF_8))) {
                    hex.append(String.format("%02x", b));
                }
                return hex.toString();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
