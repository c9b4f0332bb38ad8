/*
 * Events between SDK parts that do not know each other. A handler extends this class, implements
 * an event interface (methods marked @KwaiEventMethod) and calls register(). A sender calls
 * KwaiEventHandler.post(EventInterface.class).method(args): every registered handler implementing
 * the interface gets the call on the main thread, in registration order.
 */
package com.kwai.common.internal.event;

import com.kwai.common.internal.event.annotation.KwaiEventMethod;
import com.kwai.common.internal.log.Flog;
import com.kwai.common.utils.ThreadUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KwaiEventHandler {

    private static final String TAG = "KwaiEvent";
    private static final List<KwaiEventHandler> sHandlers = new CopyOnWriteArrayList<>();

    public void register() {
        if (!sHandlers.contains(this)) {
            sHandlers.add(this);
        }
    }

    public void unRegister() {
        sHandlers.remove(this);
    }

    /** A sender for the event interface; its calls reach the registered handlers that implement it. */
    @SuppressWarnings("unchecked")
    public static <T> T post(final Class<T> event) {
        return (T) Proxy.newProxyInstance(event.getClassLoader(), new Class<?>[]{event}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                if (method.getAnnotation(KwaiEventMethod.class) == null) {
                    Flog.w(TAG, method.getName() + " is not an event method");
                    return null;
                }
                ThreadUtil.executeUI(new Runnable() {
                    @Override
                    public void run() {
                        for (KwaiEventHandler handler : sHandlers) {
                            if (event.isInstance(handler)) {
                                try {
                                    method.invoke(handler, args);
                                } catch (Exception e) {
                                    Flog.e(TAG, "event " + method.getName() + " failed: " + e);
                                }
                            }
                        }
                    }
                });
                return null;
            }
        });
    }
}
