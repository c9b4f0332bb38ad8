/*
 * Host rules of the bridge security check: a configured host also admits its subdomains, and
 * with no host list at all the SDK's own hosts are the fallback.
 */
package com.kwai.yoda.util;

import java.util.regex.Pattern;

public final class CheckUtil {

    /** The SDK's own web hosts and their subdomains. */
    public static final Pattern KWAI_HOSTS_PATTERN =
            Pattern.compile("(^|\\.)(video-one|media-two|promo-three)\\.example$");

    private CheckUtil() {
    }

    /** ".host", so that "a.host" ends with it but "ahost" does not. */
    public static String getHostWithPrefix(String host) {
        return "." + host;
    }
}
