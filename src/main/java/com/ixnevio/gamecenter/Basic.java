/*
 * The game's state that the gamecenter classes share: the logged-in user's id, set by the game.
 */
package com.ixnevio.gamecenter;

public class Basic {
    public static String mGameUserId;
}
