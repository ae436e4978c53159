/*
 * Deletes the downloaded update APK once this app itself has been installed or replaced. For
 * either broadcast it looks up the package named in the intent data and, only when that package is
 * this app, removes the file whose path is stored under "apkPath" in the "Updater" preferences.
 */
package com.ixsatec.hyapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

public class AppInstallReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			Log.d("APK", "安裝成功");
			deletAPK(context, intent);
		}
		if (intent.getAction().equals("android.intent.action.PACKAGE_REPLACED")) {
			Log.d("APK", "替換成功");
			deletAPK(context, intent);
		}
	}

	private void deletAPK(Context context, Intent intent) {
		try {
			// The data string has the form "package:<name>", so the part after the colon is the
			// package name. A package that cannot be found ends in the catch below, with nothing
			// deleted.
			ApplicationInfo pkg = context.getPackageManager().getApplicationInfo(intent.getDataString().split(":")[1], PackageManager.GET_META_DATA);
			if (pkg.packageName.equals("com.ixsatec.hyapp")) {

				SharedPreferences pref = context.getSharedPreferences("Updater", Context.MODE_PRIVATE);
				String currentAPKPath = pref.getString("apkPath", "0");
				File apkFile = new File(currentAPKPath);
				
				// The result of the delete is only logged; a file that stays behind is not
				// retried.
				Log.d("deleteAPK", String.valueOf(apkFile.delete()));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
