/*
 * The four values check reads from the update JSON. versionCode is compared with the installed
 * code, apkUrl is downloaded, and versionName and changeLog are shown in the dialog.
 */
package com.ixsatec.update.pojo;

/**
 * 服务器上的最新版本
 */
public class UpdateInfo {
	public int versionCode;
	public String versionName;
	public String apkUrl;
	public String changeLog;
}
