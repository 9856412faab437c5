/*
 * Classifies the device's active network into one of five int codes and keeps that code and a
 * matching buffer size in static state, which every receiver instance and listener share. On a
 * connectivity broadcast, onReceive classifies the network with getNetworkType and, in MODE_AUTO
 * only, passes the code to dispatchNetworkType. That method resizes bufferSize and notifies
 * listeners only when the code differs from networkType. updateNetworkType refreshes networkType
 * without callbacks, so a later broadcast that reports the same code notifies no one.
 */
package com.drarivik.common.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.drarivik.common.util.NetworkUtils;
import com.drarivik.common.util.log.SdkLogger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/*
 监听网络变化,并通知已注册的监听者
 */
public class ConnectionChangedReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "ConnectionChangedReceiver";
	public static final int NETWORK_NONE = 0;
	public static final int MOBILE_FAST = 1;
	public static final int MOBILE_SLOW = 2;
	public static final int WIFI_FAST = 3;
    public static final int WIFI_SLOW = 4;

    public static final int MODE_AUTO = 0;
    public static final int MODE_MANUAL = 1;
    private int mode = MODE_AUTO;
	/**
	 * Stays 1024 until dispatchNetworkType or resolveBufferSize assigns it.
	 */
	public static int bufferSize = 1024;

	private static ArrayList<NetworkListener> listeners = new ArrayList<NetworkListener>();
	
	/**
	 * Starts as WIFI_SLOW, so a first broadcast that also reports WIFI_SLOW triggers no callbacks.
	 */
	public static int networkType = WIFI_SLOW;
	public static int savedNetworkType = WIFI_SLOW;
	
	// 增加监听者
	static public void addListener(NetworkListener listener){
		// Duplicates are skipped, so each listener gets one callback per change.
		if(!listeners.contains(listener)){
			listeners.add(listener);
		}
	}

	static public void removeListener(NetworkListener listener){
		if(listeners.contains(listener)){
			listeners.remove(listener);
		}
	}
	
	/**
	 * 刷新当前网络状态
	 */
	public static void updateNetworkType(Context ctx){
		int type = getNetworkType(ctx);
		if(type != networkType){
			networkType = type;
		}
	}
	
	/**
	 * 分发网络状态
	 * @param type
	 */
	private static void dispatchNetworkType(int type){
		// For example, MOBILE_SLOW gives 1024 * 5 = 5120 bytes; NETWORK_NONE and WIFI_SLOW have no
		// case and keep the last size set.
		switch(type){
		case MOBILE_FAST:
			bufferSize = 1024 * 30;
			break;
		case MOBILE_SLOW:
			bufferSize = 1024 * 5;
			break;
		case WIFI_FAST:
			bufferSize = 1024 * 100;
			break;
		}
		
		// The new code is compared before it is stored, so listeners hear of a change once and
		// repeated broadcasts of one code stay silent.
		if(type != networkType){
			networkType = type;
			for(NetworkListener listener : listeners){
				listener.onNetworkTypeChanged(type);
			}
		}
	}
	
	public ConnectionChangedReceiver() {
		this.mode = MODE_AUTO;
	}
	
	public ConnectionChangedReceiver(int mode) {
		// Any other value leaves the field at its MODE_AUTO initializer.
		if (MODE_AUTO == mode || MODE_MANUAL == mode) {
			this.mode = mode;
		}
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	try {
			if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				return;
			}
			
			int type = getNetworkType(context);
			// In MODE_MANUAL the computed type is discarded, and neither the static state nor the
			// listeners are touched.
			if (MODE_AUTO == this.mode) {
				dispatchNetworkType(type);
			}
    	} catch (Exception e) {
    		// 忽略
    	}
    }
	
	/**
	 * Only these four subtypes count as slow; every other subtype, unknown ones included, is
	 * treated as fast.
	 */
	private static boolean isSlowMobileType(int netType){
		return netType == TelephonyManager.NETWORK_TYPE_GPRS         ||
			    netType == TelephonyManager.NETWORK_TYPE_EDGE         ||
			    netType == TelephonyManager.NETWORK_TYPE_UMTS         || 
			    netType == TelephonyManager.NETWORK_TYPE_1xRTT;
	}
	
	private static boolean isAirplaneModeOn(Context context) {
		ContentResolver cr = context.getContentResolver();
		return Settings.System.getInt(cr, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}
	
	// 构建网络状态JSON
	private static JSONObject getNetworkStateJson(int networkType) {
		JSONObject connectTypeObj = null;
		try {
			JSONObject connectObj = new JSONObject();
			connectObj.put("network_type", networkType);

			connectTypeObj = new JSONObject();
			connectTypeObj.put("network_type_state", connectObj);
		} catch (JSONException e) {
			SdkLogger.debugException(LOG_TAG, e);
		}
		return connectTypeObj;
	}

    /**
     * 根据当前网络连接状态决定bufferSize的大小
     *
     * @param context
     */
    public static int resolveBufferSize(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
        // Unlike getNetworkType, this skips the isConnected check, and with no active network it
        // returns the previous bufferSize.
        if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				bufferSize = 1024 * 100;
			} else if (isSlowMobileType(info.getSubtype())){
				bufferSize = 1024 * 5;
			} else {
				bufferSize = 1024 * 30;
			}
		}
		return bufferSize;
    }
    
 // 获取当前网络状态
 	public static int getNetworkType(Context context) {
 		// A null context or any exception returns NETWORK_NONE.
 		int type = NETWORK_NONE;	// 0 无网络 1 有网高速 2 有网低速
 		try {
 			if (context != null) {
 				ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
 				NetworkInfo info = connectMgr.getActiveNetworkInfo();
 				// A network that is active but not yet connected counts as NETWORK_NONE.
 				if (info != null && info.isConnected()) {	// 连通
 					if(info.getType() == ConnectivityManager.TYPE_WIFI){
 						type = NetworkUtils.isFastWifi(context) ? WIFI_FAST : WIFI_SLOW;	// WIFI 
 					} else {
 						type = isSlowMobileType(info.getSubtype()) ? MOBILE_SLOW : MOBILE_FAST;
 					}
 				} else {	// 断网
 					type = NETWORK_NONE;
 				}
 			}
 		} catch (Exception e) {
 			// 忽略
 		}
 		return type;
 	}
}
