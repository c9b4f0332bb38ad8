/*
 * The channel SDK used when the game runs on the maker's channel without the real account SDK:
 * it stands for that SDK among the plugins so the live modules still set up their own client.
 */
package com.kwai.common.mock;

import com.kwai.common.plugins.interfaces.ISdk;

public class KwaiMockSDK implements ISdk {
}
