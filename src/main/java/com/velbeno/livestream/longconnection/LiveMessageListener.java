/*
 * Hears what a live room's long connection brings, on the main thread: the connection coming up
 * or going down, the enter-room ack and the room's pushes. SimpleListener ignores everything, so
 * a listener overrides only what it needs.
 */
package com.velbeno.livestream.longconnection;

import com.kuaishou.livestream.message.nano.LiveStreamMessages;

public interface LiveMessageListener {

    void onConnectionEstablished();

    void onConnectionInterrupt();

    void onEnterRoomAckReceived(LiveStreamMessages.SCEnterRoomAck message);

    void onLiveMessageListChanged(LiveStreamMessages.SCFeedPush message);

    void onLiveWatchingListChanged(LiveStreamMessages.SCLiveWatchingList message);

    void onAuthorPause(LiveStreamMessages.SCAuthorPause message);

    void onAuthorResume(LiveStreamMessages.SCAuthorResume message);

    void onAssistantStatusChange(LiveStreamMessages.SCAssistantStatus message);

    class SimpleListener implements LiveMessageListener {
        @Override
        public void onConnectionEstablished() {
        }

        @Override
        public void onConnectionInterrupt() {
        }

        @Override
        public void onEnterRoomAckReceived(LiveStreamMessages.SCEnterRoomAck message) {
        }

        @Override
        public void onLiveMessageListChanged(LiveStreamMessages.SCFeedPush message) {
        }

        @Override
        public void onLiveWatchingListChanged(LiveStreamMessages.SCLiveWatchingList message) {
        }

        @Override
        public void onAuthorPause(LiveStreamMessages.SCAuthorPause message) {
        }

        @Override
        public void onAuthorResume(LiveStreamMessages.SCAuthorResume message) {
        }

        @Override
        public void onAssistantStatusChange(LiveStreamMessages.SCAssistantStatus message) {
        }
    }
}
