/*
 * Addresses of the SDK's own pages.
 */
package com.kwai.opensdk.common;

public class Constant {

    /** The game user policy page. */
    public static final String KWAI_ABOUT_GMPOLICY = "https://allin.example/policy/game-user";
}
