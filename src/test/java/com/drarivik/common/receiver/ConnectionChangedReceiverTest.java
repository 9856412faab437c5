/*
 * Checks how ConnectionChangedReceiver classifies the active network, which buffer size it picks
 * and when it tells its listeners. Each test first fakes the network through the shadowed
 * ConnectivityManager and WifiManager in network(). It then either delivers a real broadcast with
 * broadcast() and reads the receiver's static networkType and bufferSize, or calls getNetworkType
 * and resolveBufferSize directly. The listener appends every type it is given to heard, so the
 * list shows how many notifications arrived and in what order. Because the fields and the listener
 * registry are static, setUp reseeds them and tearDown unregisters the listener.
 */
package com.drarivik.common.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangedReceiverTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Integer> heard = new ArrayList<Integer>();
    /**
     * One method reference is kept in a field, so the same listener object is added twice in setUp
     * and removed in tearDown.
     */
    private final NetworkListener listener = heard::add;

    @Before
    public void setUp() {
        // Seeds a type and a size that differ from what the first connectivity broadcast should
        // set, so the later assertions prove the receiver wrote them.
        ConnectionChangedReceiver.networkType = ConnectionChangedReceiver.WIFI_SLOW;
        ConnectionChangedReceiver.bufferSize = 1024;
        ConnectionChangedReceiver.addListener(listener);
        // Registering the same listener twice must still give one call per change. After two
        // broadcasts on an unchanged strong Wi-Fi, heard holds a single WIFI_FAST, so neither the
        // duplicate nor a repeated type adds an entry.
        ConnectionChangedReceiver.addListener(listener);
    }

    @After
    public void tearDown() {
        ConnectionChangedReceiver.removeListener(listener);
    }

    /** A strong Wi-Fi signal is at the top of the levels, a weak one at the bottom. */
    private void network(Integer type, int subtype, boolean strong) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type leaves no active network; in the mobile cases the subtype is what separates
        // EDGE from LTE.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        ShadowWifiManager.setSignalLevelInPercent(strong ? 1f : 0f);
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Robolectric queues the broadcast on the main looper, so the queue is drained here before
        // the test reads the receiver's fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityBroadcastUpdatesTypeBufferAndListeners() {
        network(ConnectivityManager.TYPE_WIFI, 0, true);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(ConnectionChangedReceiver.WIFI_FAST, ConnectionChangedReceiver.networkType);
        assertEquals(1024 * 100, ConnectionChangedReceiver.bufferSize);
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(Arrays.asList(ConnectionChangedReceiver.WIFI_FAST), heard);

        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        // The network is now LTE, but a screen-on broadcast leaves the type at WIFI_FAST; only the
        // connectivity broadcast at the next step reclassifies it.
        broadcast("android.intent.action.SCREEN_ON");
        assertEquals(ConnectionChangedReceiver.WIFI_FAST, ConnectionChangedReceiver.networkType);
        // A receiver built directly in MODE_MANUAL and handed a connectivity intent changes
        // neither the type nor heard.
        new ConnectionChangedReceiver(ConnectionChangedReceiver.MODE_MANUAL)
                .onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(ConnectionChangedReceiver.WIFI_FAST, ConnectionChangedReceiver.networkType);
        assertEquals(1, heard.size());

        // The registered receiver now sees LTE, giving MOBILE_FAST with 30 × 1024 bytes and one
        // more entry in heard.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(ConnectionChangedReceiver.MOBILE_FAST, ConnectionChangedReceiver.networkType);
        assertEquals(1024 * 30, ConnectionChangedReceiver.bufferSize);

        network(null, 0, true);
        // With no network the listeners hear NETWORK_NONE, yet bufferSize keeps the 30 KB from the
        // LTE step.
        broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(Arrays.asList(ConnectionChangedReceiver.WIFI_FAST, ConnectionChangedReceiver.MOBILE_FAST,
                ConnectionChangedReceiver.NETWORK_NONE), heard);
        assertEquals(1024 * 30, ConnectionChangedReceiver.bufferSize);
    }

    @Test
    public void bufferSizeAndNetworkTypeRules() {
        network(ConnectivityManager.TYPE_WIFI, 0, true);
        // The static helpers map strong Wi-Fi to WIFI_FAST and 100 KB, weak Wi-Fi to WIFI_SLOW,
        // EDGE to MOBILE_SLOW and 5 KB, and LTE to MOBILE_FAST and 30 KB.
        assertEquals(ConnectionChangedReceiver.WIFI_FAST, ConnectionChangedReceiver.getNetworkType(app));
        assertEquals(1024 * 100, ConnectionChangedReceiver.resolveBufferSize(app));
        network(ConnectivityManager.TYPE_WIFI, 0, false);
        assertEquals(ConnectionChangedReceiver.WIFI_SLOW, ConnectionChangedReceiver.getNetworkType(app));

        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true);
        assertEquals(ConnectionChangedReceiver.MOBILE_SLOW, ConnectionChangedReceiver.getNetworkType(app));
        assertEquals(1024 * 5, ConnectionChangedReceiver.resolveBufferSize(app));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        assertEquals(ConnectionChangedReceiver.MOBILE_FAST, ConnectionChangedReceiver.getNetworkType(app));
        assertEquals(1024 * 30, ConnectionChangedReceiver.resolveBufferSize(app));

        network(null, 0, true);
        // No active network, or a null context, gives NETWORK_NONE, and resolveBufferSize still
        // answers 30 KB when there is no network.
        assertEquals(ConnectionChangedReceiver.NETWORK_NONE, ConnectionChangedReceiver.getNetworkType(app));
        assertEquals(1024 * 30, ConnectionChangedReceiver.resolveBufferSize(app));
        assertEquals(ConnectionChangedReceiver.NETWORK_NONE, ConnectionChangedReceiver.getNetworkType(null));
    }
}
