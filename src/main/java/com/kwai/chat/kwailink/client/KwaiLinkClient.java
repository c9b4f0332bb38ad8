/*
 * The app side of the KwaiLink service: the connector to the service and the listeners that get
 * the service's broadcasts (KwaiLinkNotifyClientBroadcastReceiver) when the IPC channel can't
 * deliver them. Listeners are added to and removed from the sets directly, under the set's lock.
 */
package com.kwai.chat.kwailink.client;

import java.util.HashSet;
import java.util.Set;

public class KwaiLinkClient {
    private static final Set<PacketReceiveListener> PACKET_RECEIVE_LISTENERS = new HashSet<>();
    private static final Set<LinkEventListener> LINK_EVENT_LISTENERS = new HashSet<>();
    private static final Set<PushNotifierListener> PUSH_NOTIFIER_LISTENERS = new HashSet<>();
    private static final KwaiLinkServiceConnector SERVICE_CONNECTOR = new KwaiLinkServiceConnector();
    private static ServiceCreatedListener sServiceCreatedListener;

    /** Told when the link service (re)starts, so the client can bind to it again. */
    public interface ServiceCreatedListener {
        void onServiceCreated();
    }

    public static void setServiceCreatedListener(ServiceCreatedListener listener) {
        sServiceCreatedListener = listener;
    }

    public static ServiceCreatedListener getServiceCreatedListener() {
        return sServiceCreatedListener;
    }

    public static Set<PacketReceiveListener> getIPCFallbackPacketReceiveListenerSet() {
        return PACKET_RECEIVE_LISTENERS;
    }

    public static Set<LinkEventListener> getIPCFallbackLinkEventListenerSet() {
        return LINK_EVENT_LISTENERS;
    }

    public static Set<PushNotifierListener> getIPCFallbackPushNotifierListenerSet() {
        return PUSH_NOTIFIER_LISTENERS;
    }

    public static KwaiLinkServiceConnector getServiceConnector() {
        return SERVICE_CONNECTOR;
    }
}
