/*
 * Stand-in for the support library's ActivityCompat (AAR only): permission checks go to the
 * platform Context.
 */
package android.support.v4.app;

import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
