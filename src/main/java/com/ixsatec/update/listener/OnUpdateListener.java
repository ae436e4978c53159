package com.ixsatec.update.listener;

import com.ixsatec.update.pojo.UpdateInfo;

/**
 * 数据交互接口
 */
public interface OnUpdateListener {
	/**
	 * 开始检查更新
	 */
	void onStartCheck();
	
	/**
	 * 检查完成后，返回一个更新实体
	 * @param info
	 */
	void onFinishCheck(UpdateInfo info);
	
	/**
	 * 开始下载
	 */
	void onStartDownload();
	
	/**
	 * 下载进行中
	 * @param progress
	 */
	void onDownloading(int progress);
	
	/**
	 * 下载完成
	 */
	void onFinshDownload();
}
