/*
 * Stand-in for the KwaiLink service connector (it binds to the IM SDK's link service in another
 * process): the "remote" service is the in-process KwaiSignalManager stand-in, so its connect
 * state is the signal manager's.
 */
package com.kwai.chat.kwailink.client;

import com.kwai.chat.kwailink.IService;
import com.kwai.chat.sdk.signal.KwaiSignalManager;

public class KwaiLinkServiceConnector {
    private final IService service = new IService() {
        @Override
        public int getKwaiLinkConnectState() {
            return KwaiSignalManager.getInstance().getConnectState();
        }
    };

    /** The bound service, or null while the link was never initialised. */
    public IService getRemoteService() {
        return KwaiSignalManager.getInstance().isInited() ? service : null;
    }
}
