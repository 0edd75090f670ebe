package com.dravolio.mujuren.job.thread;

/**
 * <p> Description: 下载文件监听</p>
 * 
 */
public interface DownloadJobListener {
	
	/** 正在下载*/
	public void onLoading(int progress);
	/** 错误处理*/
	public void onError(String errorMessage);
	/** 下载结束, 返回下载文件路径*/
	public void onDone(String filePath);
}
