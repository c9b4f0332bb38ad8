/*
 * A room's end of its long connection for the app: listeners added here hear every connection
 * event and room push of the dispatcher it is pointed at, in the order added, and the statistics
 * read that dispatcher's latest connect record.
 */
package com.kwai.gzone.live.opensdk.longconnection;

import com.kuaishou.livestream.message.nano.LiveStreamMessages;
import com.velbeno.livestream.longconnection.ConnectionRecorder;
import com.velbeno.livestream.longconnection.ConnectionStatistics;
import com.velbeno.livestream.longconnection.LiveMessageListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fans one dispatcher's events out to any number of app listeners and serves as its own
 * ConnectionStatistics. Pointing it at a dispatcher makes this object that dispatcher's message
 * listener, so listeners added here hear whatever that dispatcher delivers, on the thread it
 * delivers on. Statistics are read live from whichever dispatcher is current at call time, and are
 * null before any is set.
 */
public class LiveMessageDelegate implements LiveMessageListener, ConnectionStatistics {
    /**
     * Copy-on-write lets a listener be added while an event is going out: the running loop walks
     * the list as it was when it began, so the new listener hears only later events. Duplicates
     * are kept, so a listener added twice is called twice.
     */
    private final List<LiveMessageListener> listeners = new CopyOnWriteArrayList<>();
    private volatile LongConnectionDispatcher dispatcher;

    /**
     * Only changes which dispatcher statistics are read from and registers this object there;
     * nothing here unsets it as listener on a dispatcher pointed at before.
     */
    public void setLiveFeedMessageConnectorDispatcher(LongConnectionDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        dispatcher.setLiveMessageListener(this);
    }

    public ConnectionStatistics getConnectionStatistics() {
        return this;
    }

    @Override
    public ConnectionRecorder.Record getLatestRecord() {
        // Read once into a local so re-pointing on another thread cannot change it between the
        // null check and the call.
        LongConnectionDispatcher current = dispatcher;
        return current != null ? current.getLatestRecord() : null;
    }

    public void addMessageListener(LiveMessageListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onConnectionEstablished() {
        // A listener that throws ends this loop, so the listeners after it miss that event.
        for (LiveMessageListener listener : listeners) {
            listener.onConnectionEstablished();
        }
    }

    @Override
    public void onConnectionInterrupt() {
        for (LiveMessageListener listener : listeners) {
            listener.onConnectionInterrupt();
        }
    }

    @Override
    public void onEnterRoomAckReceived(LiveStreamMessages.SCEnterRoomAck message) {
        for (LiveMessageListener listener : listeners) {
            listener.onEnterRoomAckReceived(message);
        }
    }

    @Override
    public void onLiveMessageListChanged(LiveStreamMessages.SCFeedPush message) {
        for (LiveMessageListener listener : listeners) {
            listener.onLiveMessageListChanged(message);
        }
    }

    @Override
    public void onLiveWatchingListChanged(LiveStreamMessages.SCLiveWatchingList message) {
        for (LiveMessageListener listener : listeners) {
            listener.onLiveWatchingListChanged(message);
        }
    }

    @Override
    public void onAuthorPause(LiveStreamMessages.SCAuthorPause message) {
        for (LiveMessageListener listener : listeners) {
            listener.onAuthorPause(message);
        }
    }

    @Override
    public void onAuthorResume(LiveStreamMessages.SCAuthorResume message) {
        for (LiveMessageListener listener : listeners) {
            listener.onAuthorResume(message);
        }
    }

    @Override
    public void onAssistantStatusChange(LiveStreamMessages.SCAssistantStatus message) {
        for (LiveMessageListener listener : listeners) {
            listener.onAssistantStatusChange(message);
        }
    }
}
