/*
 * The game's side of anti-addiction: whether a round is being played, a forced logout when play
 * time is over, and updates of the user's state.
 */
package com.kwai.common.antiaddict;

public interface AllInAntiAddictDelegate {

    boolean isGaming();

    void forceLogout();

    void didAddictInfoUpdate(AddictionInfo addictionInfo);
}
