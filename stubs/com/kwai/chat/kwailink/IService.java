/*
 * Stand-in for the KwaiLink service's AIDL interface (the service runs in another process of the
 * maker's IM SDK): the one call the client makes, the link's connect state.
 */
package com.kwai.chat.kwailink;

import android.os.RemoteException;

public interface IService {
    int getKwaiLinkConnectState() throws RemoteException;
}
