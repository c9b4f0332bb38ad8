/*
 * Checks how the manifest's link receiver turns broadcasts into listener calls, by way of the
 * fallback listener sets on KwaiLinkClient. The test adds one packet listener and one push
 * listener, and both write into a single list. Each intent is resolved to its receiver through the
 * package manager and delivered directly. The main looper is then idled, so work the receiver
 * posts runs before the list is compared.
 */
package com.kwai.chat.kwailink.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.kwai.chat.kwailink.data.PacketData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The link service's broadcasts reach the app's fallback listeners through the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class KwaiLinkNotifyClientBroadcastReceiverTest {

    @Test
    public void fragmentsArriveAsOnePacketAndPushNoticesGoByAction() throws Exception {
        // Records every listener call in arrival order, so the assertion checks both content and
        // order.
        final List<String> got = new ArrayList<>();
        PacketReceiveListener packets = new PacketReceiveListener() {
            @Override
            public void onReceive(List<PacketData> list) {
                for (PacketData p : list) {
                    got.add(p.getCommand() + " " + new String(p.getData(), StandardCharsets.UTF_8));
                }
            }
        };
        PushNotifierListener pushes = new PushNotifierListener() {
            @Override
            public void onUploadLog(String extraData) {
                got.add("upload log " + extraData);
            }

            @Override
            public void onOtherPushNotifierData(String action, String extraData) {
                got.add(action + " " + extraData);
            }
        };
        KwaiLinkClient.getIPCFallbackPacketReceiveListenerSet().add(packets);
        KwaiLinkClient.getIPCFallbackPushNotifierListenerSet().add(pushes);
        try {
            // The parts go out of order: "lo" with 1 first, then "hel" with 0. The expected single
            // "Message.Push hello" shows they are joined by that number, and nothing reaches the
            // listener for the first part alone.
            dispatch(new PacketData("Message.Push", 9, 1, 2, "lo".getBytes(StandardCharsets.UTF_8)));
            dispatch(new PacketData("Message.Push", 9, 0, 2, "hel".getBytes(StandardCharsets.UTF_8)));
            // "upload_log" must go to onUploadLog with only its extra. "kick" must go to
            // onOtherPushNotifierData with its action name.
            push("{\"action\":\"upload_log\",\"extra\":\"2026-12-16\"}");
            push("{\"action\":\"kick\",\"extra\":\"other device\"}");
            assertEquals(Arrays.asList("Message.Push hello", "upload log 2026-12-16", "kick other device"), got);
        } finally {
            // The listener sets outlive this test, so removing the listeners in finally keeps a
            // failed assertion from leaving them attached.
            KwaiLinkClient.getIPCFallbackPacketReceiveListenerSet().remove(packets);
            KwaiLinkClient.getIPCFallbackPushNotifierListenerSet().remove(pushes);
        }
    }

    private static void dispatch(PacketData packet) throws Exception {
        send(new Intent("com.kwai.chat.kwailink.ACTION_DISPATCH_MSG")
                .putParcelableArrayListExtra("extra_dispatch_msg_ary", new ArrayList<>(Collections.singletonList(packet))));
    }

    private static void push(String data) throws Exception {
        send(new Intent("com.kwai.chat.kwailink.ACTION_PUSH_NOTIFIER")
                .putExtra("extra_act_time", SystemClock.elapsedRealtime())
                .putExtra("extra_data", data));
    }

    /** Delivered as the system would: to the receiver the manifest declares for the action. */
    private static void send(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own manifest receivers.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0);
        // Exactly one receiver must claim the action; none or several fails here instead of
        // delivering silently.
        assertEquals(1, receivers.size());
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        // Called synchronously with the application as context. Idling afterwards runs anything it
        // posted to the main thread.
        receiver.onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
