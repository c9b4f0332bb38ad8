/*
 * Base of the gamecenter classes that the game builds with new outside the Unity activity.
 */
package com.ixnevio.gamecenter;

public class GameCenterActivity extends BaseMainActivity {
}
