/*
 * The live messages handed to the game together: feeds and gifts.
 */
package com.kwai.opensdk.gamelive.data;

import java.util.List;

public class QLiveDataBundle {
    public List<QLiveMessageWrapper> feeds;
    public List<GiftMessage> gifts;
}
