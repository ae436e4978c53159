/*
 * Reports whether the device has a connected network and whether it is Wi-Fi. Both answers come
 * from network state captured once in the constructor.
 */
package com.ixsatec.update.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断类
 */
public class NetWorkUtils {
	
	private Context mContext;
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	
	public NetWorkUtils (Context context) {
		mContext = context;
		connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is a snapshot: later calls do not see network changes, so a new instance is needed
		// to check again. The value is null when no network is active.
		networkInfo = connectivityManager.getActiveNetworkInfo();
	}
	
	public boolean isConnected () {
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	
	// 0：无网络，1：WIFI，2：其他网络
	public int getNetType () {
		// For example, a connected mobile network gives 2, Wi-Fi gives 1, and no network gives 0.
		int netType = 0;
		if (!isConnected()) {
			netType = 0;
		} else {
			int type = networkInfo.getType();
			if(type == ConnectivityManager.TYPE_WIFI){
				netType = 1;
			}else{
				netType = 2;
			}
		}
		return netType;
	}

}
