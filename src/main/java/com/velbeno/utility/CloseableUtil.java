/*
 * Closes streams whose close failure would change nothing for the caller.
 */
package com.velbeno.utility;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableUtil {
    private CloseableUtil() {
    }

    /** Closes closeable unless it is null, ignoring an IOException. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do: the stream is done with either way
        }
    }
}
