/*
 * Stand-in for the support library's Fragment (AAR only): the platform Fragment, whose
 * lifecycle, arguments and fragment manager give the members the web container uses.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
