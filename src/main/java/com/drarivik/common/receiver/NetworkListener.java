/*
 * Has a single method, so a lambda can serve as the listener.
 */
package com.drarivik.common.receiver;

/**
 * Told by ConnectionChangedReceiver when the network type changes.
 */
public interface NetworkListener {
	void onNetworkTypeChanged(int networkType);
}
