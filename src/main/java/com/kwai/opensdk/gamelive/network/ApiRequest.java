/*
 * Result codes of the live server that the start path treats on its own: no live permission or
 * no real name (face verification), under 18, and a blocked account.
 */
package com.kwai.opensdk.gamelive.network;

public class ApiRequest {
    public static final int ERROR_CODE_LIVE_NO_LIVE_PERMISSION = 601;
    public static final int ERROR_CODE_LIVE_NO_REAL_NAME = 602;
    public static final int ERROR_CODE_LIVE_UNDER_18 = 603;
    public static final int ERROR_CODE_LIVE_BLOCKED = 604;
    public static final int ERROR_CODE_LIVE_BE_BLOCKED = 605;
}
