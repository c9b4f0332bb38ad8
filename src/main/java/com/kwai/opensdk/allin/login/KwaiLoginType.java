/*
 * How the maker's authorization is asked for: through the installed maker's app (APP) or its H5
 * page in a web view (H5).
 */
package com.kwai.opensdk.allin.login;

public enum KwaiLoginType {
    APP,
    H5
}
