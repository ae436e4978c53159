/*
 * Checks for a newer app version and offers it to the user. check does nothing when offline;
 * otherwise it reads the update JSON on a worker thread and compares versionCode with the
 * installed one. A newer version opens a dialog on the main thread, and agreeing downloads the APK
 * on another worker thread with a progress dialog. A finished download records the file path and,
 * when isAutoInstall is set, starts the installer.
 */
package com.ixsatec.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.eltato.webservice.HttpClient;
import com.ixsatec.update.pojo.UpdateInfo;
import com.ixsatec.update.utils.NetWorkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 检查新版本：有更新时询问用户，同意后下载APK，并按设置启动安装
 */
public class UpdateHelper {
	private Context mContext;
	private String checkUrl;
	private boolean isAutoInstall;
	/**
	 * Bound to the main looper, so code posted from the worker threads runs on the UI thread where
	 * the dialogs are shown.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Private, so instances come only from Builder.build.
	 */
	private UpdateHelper(Builder builder) {
		mContext = builder.context;
		checkUrl = builder.checkUrl;
		isAutoInstall = builder.isAutoInstall;
	}

	public static class Builder {
		private Context context;
		private String checkUrl;
		private boolean isAutoInstall;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder checkUrl(String checkUrl) {
			this.checkUrl = checkUrl;
			return this;
		}

		public Builder isAutoInstall(boolean isAutoInstall) {
			this.isAutoInstall = isAutoInstall;
			return this;
		}

		public UpdateHelper build() {
			return new UpdateHelper(this);
		}
	}

	public void check() {
		// Returns silently, so the caller is not told that the check was skipped.
		if (!new NetWorkUtils(mContext).isConnected()) {
			return;
		}
		new Thread() {
			public void run() {
				try {
					JSONObject obj = new JSONObject((String) new HttpClient("http").get(checkUrl));
					final UpdateInfo info = new UpdateInfo();
					// A missing versionCode, versionName or apkUrl throws, the exception is caught
					// and no dialog appears. A missing changeLog becomes "".
					info.versionCode = obj.getInt("versionCode");
					info.versionName = obj.getString("versionName");
					info.apkUrl = obj.getString("apkUrl");
					info.changeLog = obj.optString("changeLog");
					int current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					// Only a strictly higher code prompts, so an equal version does nothing.
					if (info.versionCode > current) {
						handler.post(new Runnable() {
							public void run() {
								showUpdateDialog(info);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void showUpdateDialog(final UpdateInfo info) {
		new AlertDialog.Builder(mContext).setTitle("发现新版本 " + info.versionName).setMessage(info.changeLog)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download(info);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download(final UpdateInfo info) {
		final ProgressDialog progress = new ProgressDialog(mContext);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setTitle("正在下载");
		progress.setCancelable(false);
		progress.show();
		new Thread() {
			public void run() {
				File dir = mContext.getExternalFilesDir(null);
				// The file name is the last path segment of the URL, for example ".../app-2.apk"
				// gives "app-2.apk". The app's internal files directory is used when external
				// storage is unavailable.
				final File apk = new File(dir != null ? dir : mContext.getFilesDir(),
						info.apkUrl.substring(info.apkUrl.lastIndexOf('/') + 1));
				boolean done = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(info.apkUrl).openConnection();
					int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					int n, read = 0;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						read += n;
						// getContentLength is -1 when the length is unknown, so the bar then stays
						// at 0. Otherwise 5 MB read of 20 MB shows 25.
						if (total > 0) {
							progress.setProgress(read * 100 / total);
						}
					}
					out.close();
					in.close();
					// Set only after both streams close without error. After a failure the dialog
					// is still dismissed, but nothing is installed.
					done = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final variable so the Runnable can read it.
				final boolean ok = done;
				handler.post(new Runnable() {
					public void run() {
						progress.dismiss();
						if (ok) {
							installed(apk);
						}
					}
				});
			}
		}.start();
	}

	// AppInstallReceiver deletes this file once the new version is installed.
	private void installed(File apk) {
		// commit writes synchronously, so the path is stored before the installer is started.
		mContext.getSharedPreferences("Updater", Context.MODE_PRIVATE).edit()
				.putString("apkPath", apk.getAbsolutePath()).commit();
		if (isAutoInstall) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// This MIME type makes the system open the file with the package installer.
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// Needed because the context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
