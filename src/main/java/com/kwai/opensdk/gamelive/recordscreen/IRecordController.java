/*
 * A capture method's controller: pauses and resumes the pushed picture, and holds the live's feed
 * and gift messages.
 */
package com.kwai.opensdk.gamelive.recordscreen;

import com.kwai.opensdk.gamelive.data.GiftMessage;
import com.kwai.opensdk.gamelive.data.QLiveMessageWrapper;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public interface IRecordController {
    void pause();

    void resume();

    LinkedBlockingQueue<QLiveMessageWrapper> getAllFeedMessages();

    List<GiftMessage> getAllGiftMessages();
}
