/*
 * Hands each room event to every listener registered under an id, in the order they were added;
 * adding under an id already used replaces that listener.
 */
package com.kwai.gzone.live.opensdk;

import com.kwai.gzone.live.opensdk.interfaces.ILivePlaySDK;
import com.kwai.gzone.live.opensdk.interfaces.LivePlaySDKListener;
import com.kwai.gzone.live.opensdk.interfaces.RoomHandler;
import com.kwai.gzone.live.opensdk.model.UserInfo;
import com.kwai.gzone.live.opensdk.model.message.QLiveDataBundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The class is itself a LivePlaySDKListener, so one instance can stand wherever a single listener
 * is expected and pass each callback on to all registered listeners.
 */
public class ListenerDispatcher implements LivePlaySDKListener {
    /**
     * LinkedHashMap keeps insertion order, which sets the call order. Every access to the map is
     * made under this object's lock.
     */
    private final Map<String, LivePlaySDKListener> listeners = new LinkedHashMap<>();

    public synchronized void addListener(String id, LivePlaySDKListener listener) {
        // Putting a listener under an existing id swaps the listener but keeps that id's original
        // place in the order. For example, adding a, then b, then a again still calls a's new
        // listener first.
        listeners.put(id, listener);
    }

    public synchronized void removeListener(String id) {
        // An unknown id does nothing. A removal made while an event is being handed out does not
        // stop that listener from being called for the event, because the snapshot was already
        // taken.
        listeners.remove(id);
    }

    /** A copy, so a listener may add or remove listeners while being called. */
    private synchronized List<LivePlaySDKListener> all() {
        // The lock is held only while copying, so callbacks run without it. Listeners added during
        // a dispatch receive only later events.
        return new ArrayList<>(listeners.values());
    }

    /**
     * Each event goes to the listeners one after another on the caller's thread. An exception
     * thrown by one listener propagates out and skips the listeners after it.
     */
    @Override
    public void onPreConnectStart() {
        for (LivePlaySDKListener listener : all()) {
            listener.onPreConnectStart();
        }
    }

    @Override
    public void onPreConnectSuccess(RoomHandler.LiveRoomInfo roomInfo) {
        for (LivePlaySDKListener listener : all()) {
            listener.onPreConnectSuccess(roomInfo);
        }
    }

    @Override
    public void onPreConnectError(Throwable e) {
        for (LivePlaySDKListener listener : all()) {
            listener.onPreConnectError(e);
        }
    }

    @Override
    public void onAccessTokenException() {
        for (LivePlaySDKListener listener : all()) {
            listener.onAccessTokenException();
        }
    }

    @Override
    public void onConnectionStart() {
        for (LivePlaySDKListener listener : all()) {
            listener.onConnectionStart();
        }
    }

    @Override
    public void onConnectionEstablished() {
        for (LivePlaySDKListener listener : all()) {
            listener.onConnectionEstablished();
        }
    }

    @Override
    public void onConnectionInterrupt() {
        for (LivePlaySDKListener listener : all()) {
            listener.onConnectionInterrupt();
        }
    }

    @Override
    public void onConnectException(Throwable e) {
        for (LivePlaySDKListener listener : all()) {
            listener.onConnectException(e);
        }
    }

    @Override
    public void onReconnectionRequestStart() {
        for (LivePlaySDKListener listener : all()) {
            listener.onReconnectionRequestStart();
        }
    }

    @Override
    public void onReconnectRequestSuccess(RoomHandler.LiveRoomInfo roomInfo) {
        for (LivePlaySDKListener listener : all()) {
            listener.onReconnectRequestSuccess(roomInfo);
        }
    }

    /**
     * The shouldInterrupt flag is passed unchanged to every listener; the dispatcher does not act
     * on it itself.
     */
    @Override
    public void onReconnectRequestError(Throwable throwable, boolean shouldInterrupt) {
        for (LivePlaySDKListener listener : all()) {
            listener.onReconnectRequestError(throwable, shouldInterrupt);
        }
    }

    @Override
    public void onLiveStop(RoomHandler.LiveRoomEndInfo roomEndInfo) {
        for (LivePlaySDKListener listener : all()) {
            listener.onLiveStop(roomEndInfo);
        }
    }

    @Override
    public void onAuthorPause(ILivePlaySDK.AuthorPauseReason reason, long liveStopTime) {
        for (LivePlaySDKListener listener : all()) {
            listener.onAuthorPause(reason, liveStopTime);
        }
    }

    @Override
    public void onAuthorResume() {
        for (LivePlaySDKListener listener : all()) {
            listener.onAuthorResume();
        }
    }

    @Override
    public void onWatchingCountChanged(long watchingCount) {
        for (LivePlaySDKListener listener : all()) {
            listener.onWatchingCountChanged(watchingCount);
        }
    }

    @Override
    public void onLikeCountChanged(long onlineLikeCount, String displayLikeCount) {
        for (LivePlaySDKListener listener : all()) {
            listener.onLikeCountChanged(onlineLikeCount, displayLikeCount);
        }
    }

    /**
     * The same list object reaches every listener in turn, so a listener that modifies it changes
     * what later listeners see.
     */
    @Override
    public void onTopUserChanged(List<UserInfo> topUsers) {
        for (LivePlaySDKListener listener : all()) {
            listener.onTopUserChanged(topUsers);
        }
    }

    @Override
    public void onAssistantStatusChange(UserInfo assistant, ILivePlaySDK.AssistantType assistantType) {
        for (LivePlaySDKListener listener : all()) {
            listener.onAssistantStatusChange(assistant, assistantType);
        }
    }

    /**
     * The same bundle instance is shared by every listener in turn.
     */
    @Override
    public void onFeedReceived(QLiveDataBundle dataBundle) {
        for (LivePlaySDKListener listener : all()) {
            listener.onFeedReceived(dataBundle);
        }
    }
}
