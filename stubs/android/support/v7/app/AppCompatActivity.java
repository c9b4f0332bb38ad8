/*
 * Stand-in for the support library's AppCompatActivity (AAR only): a platform Activity, which
 * has every member its subclasses here call.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
