/*
 * Downloads a URL into a named file in the app's SD-card file directory on its own thread, and
 * reports loading, errors and completion to an optional listener and, when enabled, to a
 * status-bar notification. run prepares a Looper and keeps the thread in Looper.loop until an
 * OkHttp callback, running on another thread, calls jobLooper.quit after success or failure. A
 * Timer pushes the kilobyte count to the notification every 500 ms while the read loop updates it,
 * and stopProgress ends the timer under the same lock the timer task takes. Toasts, dialogs and
 * launch intents are posted through actionHandler. After a finished download an .apk is handed to
 * the package installer, other files get a notification intent, and then, if autoOpenFile is set
 * and the context is not a finishing Activity, the file is opened with a type chosen from its
 * extension.
 */
package com.dravolio.mujuren.job.thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravolio.mujuren.activity.base.BaseActivity;
import com.dravolio.mujuren.job.base.JobBaseThread;
import com.dravolio.mujuren.log.Logger;
import com.dravolio.mujuren.utils.NotificationUtil;
import com.dravolio.mujuren.utils.ResourceUtil;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p> Description: 下载任务</p>
 * 
 */
public class DownloadJob extends JobBaseThread {

	private static Logger log = Logger.getLogger(DownloadJob.class);
	/**
	 * Created on the thread that constructs the job, so the job must be built on a thread that has
	 * a Looper, such as the main thread; every UI action below is posted here.
	 */
	private Handler actionHandler = new Handler();
	private Context mContext = null;
	private String url = null;
	/**
	 * File name inside the SD-card directory; the text after its last dot picks the MIME type, and
	 * a name ending in .apk is installed rather than opened.
	 */
	private String saveName = null;
	private File fileDownload = null;
	/**
	 * When false no NotificationUtil is created, so every notification call below is skipped by
	 * its null check.
	 */
	private boolean showNotification = true;
	/**
	 * True deletes an existing file without asking; false asks the user through a dialog first.
	 */
	private boolean forceDownload = false;
	private boolean autoOpenFile = false;
	private DownloadJobListener downloadJobListner;
	private NotificationUtil notification;
	/**
	 * Looper of the thread running run; each end of the download quits it so that thread can
	 * finish.
	 */
	private Looper jobLooper = null;

	/**
	 * Kilobytes received so far, written by the read loop and read by the timer task.
	 */
	private int downloadedSize = 0;
	private Timer progressTimer = new Timer();
	/**
	 * Set only under the progressTimer lock, and checked by the timer task under the same lock.
	 */
	private boolean progressStopped = false;
	private TimerTask progressTask = new TimerTask() {
		
		@Override
		public void run() {
			// A run already under way when the download ends must not cover its last notification.
			synchronized (progressTimer) {
				if(null != notification && !progressStopped) {
					
					notification.notifyProgress(saveName, downloadedSize);
				}
			}
		}
	};
	
	/**
	 * Leaves showNotification at its default of true.
	 */
	public DownloadJob(Context mContext, String url, String saveName,
			boolean forceDownload, boolean autoOpenFile) {
		super();
		this.mContext = mContext;
		this.url = url;
		this.saveName = saveName;
		this.forceDownload = forceDownload;
		this.autoOpenFile = autoOpenFile;
	}

	public DownloadJob(Context mContext,String url,String saveName,boolean forceDownload,boolean autoOpenFile,boolean showNetification) {
		super();
		this.mContext = mContext;
		this.url = url;
		this.saveName = saveName;
		this.forceDownload = forceDownload;
		this.autoOpenFile = autoOpenFile;
		this.showNotification = showNetification;
	}
	
	/**
	 * Three arguments mean no forced overwrite and, through the four-argument form, automatic
	 * opening.
	 */
	public DownloadJob(Context mContext, String url, String saveName) {
		this(mContext, url, saveName, false);
	}

	public DownloadJob(Context mContext, String url, String saveName,
			boolean forceDownload) {
		this(mContext, url, saveName, forceDownload, true);
	}

	public void setDownloadJobListner(DownloadJobListener downloadJobListner) {
		this.downloadJobListner = downloadJobListner;
	}

	@Override
	public void run() {
		// prepare must precede myLooper and loop; the download finishes on OkHttp's threads, so
		// this thread waits in Looper.loop at the end until a callback quits it.
		Looper.prepare();
		jobLooper = Looper.myLooper();
		String fileDirectoryPath = ResourceUtil.getSDCardFileDirectory(mContext);
		// Without a directory the error is reported and run returns before Looper.loop, so the
		// thread ends at once.
		if (TextUtils.isEmpty(fileDirectoryPath)) {
			if (downloadJobListner != null) {
				downloadJobListner.onError("找不到文件目录" + ", 文件下载失败");
			}
			showToastMessage("找不到文件目录" + ", 文件下载失败");
			return;
		} else {
			fileDownload = new File(fileDirectoryPath, saveName);
			if (fileDownload.exists()) {
				if (forceDownload) {
					fileDownload.delete();
					startDownload(fileDownload);
				} else {
					// Confirming deletes the file and starts run again on a new thread, where the
					// now missing file leads straight to startDownload; cancelling leaves the file
					// and sends no listener callback.
					showDialogMessage("文件已存在，删除原文件并下载?");
					// 确定后由新线程下载，本线程不再等待
					jobLooper.quit();
				}
			} else {
				startDownload(fileDownload);
			}
		}
		Looper.loop();
	}
	
	/**
	 * Builds a client with 60-second connect, read and write timeouts and enqueues an asynchronous
	 * GET to url, so this method returns at once. Exceptions thrown while building the request,
	 * such as one for a malformed url, reach the outer catch and are reported like a network
	 * failure.
	 */
	private void startDownload(final File saveFile) {

		try {
			if (log.isInfo()) {
				log.info("【======== 文件下载URL ========】" + url);
			}
			if(showNotification) {
				notification = new NotificationUtil(mContext);
			}
			
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(60, TimeUnit.SECONDS)
					.readTimeout(60, TimeUnit.SECONDS)
					.writeTimeout(60, TimeUnit.SECONDS)
					.build();

			Request request = new Request.Builder().url(url).build();
			
			client.newCall(request).enqueue(new Callback() {

						@Override
						public void onFailure(Call call, IOException e) {
							stopProgress();
							if(null != downloadJobListner) {
								
								downloadJobListner.onError("网络异常，文件下载失败: " + e.getMessage());
							}
							
							if(null != notification) {
								
								notification.notify("网络异常，文件下载失败",e.getMessage());
							}
							
							jobLooper.quit();
						}

						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							// A non-2xx response is closed and routed through onFailure with a
							// message such as "HTTP 404", so it ends like a network error.
							if (!response.isSuccessful()) {
								response.close();
								onFailure(call, new IOException("HTTP " + response.code()));
								return;
							}
							InputStream is = response.body().byteStream();
							OutputStream fos = null;
							try {
								fos = new FileOutputStream(saveFile);

								// Ticks start immediately and repeat every 500 ms, only after the
								// output file has opened.
								progressTimer.schedule(progressTask, 0, 500);

								int hasRead = 0;
								int len = 0;
								byte[] buffer = new byte[1024];

								while ((len = is.read(buffer)) != -1) {
									fos.write(buffer, 0, len);
									// hasRead is the running byte count; it becomes downloadedSize
									// in units of 1000 bytes, e.g. 2,500,000 bytes give 2500. The
									// listener gets it after every read of up to 1024 bytes, the
									// notification only on timer ticks.
									hasRead += len;
									// 下载进度
									downloadedSize = hasRead / 1000;

									if(null != downloadJobListner) {

										downloadJobListner.onLoading(downloadedSize);
									}
								}

								fos.flush();
							} catch (IOException e) {
								// onFailure stops the timer, reports the error and quits the
								// Looper; the finally block still closes both streams before the
								// return takes effect.
								onFailure(call, e);
								return;
							} finally {
								if (fos != null) {
									fos.close();
								}
								is.close();
							}
							
							// Stopping the timer before the final notification keeps a later tick
							// from replacing the completion message.
							stopProgress();
							if(null != notification) {
								
								notification.notify(saveName,"文件下载完成");
							}
							
							// downloadDone runs before autoOpen; for an .apk it may finish the
							// BaseActivity context, which then makes autoOpen return early.
							downloadDone();
							
							autoOpen();

							// The completion notification is cancelled here only when a listener
							// exists, just before onDone receives the absolute path.
							if(null != downloadJobListner) {
								
								//结束通知
								if(null != notification) {
									
									notification.cancelNotify();
								}
								downloadJobListner.onDone(saveFile.getAbsolutePath());
							}
							jobLooper.quit();
						}
					});
		} catch (Exception e) {
			// Reached when creating the client or request throws; the cleanup matches onFailure's.
			stopProgress();
			if(null != downloadJobListner) {
				
				downloadJobListner.onError("网络异常，文件下载失败: " + e.getMessage());
			}
			
			if(null != notification) {
				
				notification.notify("网络异常，文件下载失败",e.getMessage());
			}
			
			jobLooper.quit();
		}
	}

	/**
	 * Setting the flag and cancelling under the lock the timer task holds means no progress update
	 * can be shown once this returns.
	 */
	private void stopProgress() {
		synchronized (progressTimer) {
			progressStopped = true;
			progressTimer.cancel();
		}
	}

	/**
	 * Posted to actionHandler because run may call this from a worker thread.
	 */
	private void showToastMessage(final String message) {
		actionHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showDialogMessage(final String message) {
		actionHandler.post(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("应用提示");
				builder.setMessage(message);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								fileDownload.delete();
								new Thread(DownloadJob.this).start();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.show();
			}
		});
	}
	

	/**
	 * Builds the intent shown once the file is complete: installer for .apk names, a type-based
	 * viewer for everything else.
	 */
	private void downloadDone() {
		final Intent intent = new Intent();
		if (saveName.endsWith(".apk")) {
			if (mContext instanceof BaseActivity) {
				((BaseActivity) mContext).finish();
			}
			
			//结束通知
			if(null != notification) {
				
				notification.cancelNotify();
			}
			
			// The installer is launched 200 ms later through actionHandler, after the activity
			// finish and the notification cancel above.
			actionHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) { //Android 7.0 FileProvider
						
						Uri apkUri =
                          FileProvider.getUriForFile(mContext, "com.dravolio.xft", fileDownload);
	                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
						
		                //添加这一句表示对目标应用临时授权该Uri所代表的文件
	                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    intent.setAction(Intent.ACTION_VIEW);
	                    mContext.startActivity(intent);
	                    
					} else {    //Android1.0 至 Android 6.x
						
						intent.setDataAndType(Uri.fromFile(fileDownload),"application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Intent.ACTION_VIEW);
						mContext.startActivity(intent);
					}
				}
				
			}, 200);

		} else {

			String fileType = saveName
					.substring(saveName.lastIndexOf(".") + 1,
							saveName.length());
			setDataAndTypeForIntent(intent, ResourceUtil.getUriFromFile(mContext, fileDownload),
					fileType);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			
			if(null != notification) {
				
				// Tapping the completion notification fires this intent; nothing is started here
				// directly.
				notification.notifyIntent("文件下载完成", "", intent);
			}
		}
	}


	private void autoOpen() {
		if (autoOpenFile) {
			// Skips opening when the Activity is already finishing, as after downloadDone has
			// finished a BaseActivity for an .apk.
			if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
				return;
			}
			actionHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(null != notification) {
						
						notification.cancelNotify();
					}
					Intent intent = new Intent();
					String fileType = saveName.substring(
							saveName.lastIndexOf(".") + 1, saveName.length());
					setDataAndTypeForIntent(intent, ResourceUtil.getUriFromFile(mContext, fileDownload),
							fileType);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					mContext.startActivity(intent);
				}
			});
		}
	}

	/**
	 * <p> Description: 打开软件时指定一个根据不同类型打开对应的软件</p>
	 *
	 */
	private void setDataAndTypeForIntent(Intent intent, Uri data,
			String filetype) {
		if (null == filetype || ("").equals(filetype)) {

		} else if ("jpg".equalsIgnoreCase(filetype)
				|| "jpeg".equalsIgnoreCase(filetype)
				|| "png".equalsIgnoreCase(filetype)) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(data, "image/*");
		} else if ("mp3".equalsIgnoreCase(filetype)
				|| "wma".equalsIgnoreCase(filetype)) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(data, "audio/*");
		} else if ("mp4".equalsIgnoreCase(filetype)
				|| "3gp".equalsIgnoreCase(filetype)
				|| "wmv".equalsIgnoreCase(filetype)) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(data, "video/*");
		} else if ("doc".equalsIgnoreCase(filetype)
				|| "docx".equalsIgnoreCase(filetype)) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(data, "application/msword");
		} else if ("xls".equalsIgnoreCase(filetype)
				|| "xlsx".equalsIgnoreCase(filetype)) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(data, "application/vnd.ms-excel");
		} else if ("ppt".equalsIgnoreCase(filetype)
				|| "pptx".equalsIgnoreCase(filetype)) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(data, "application/vnd.ms-powerpoint");
		} else if ("pdf".equalsIgnoreCase(filetype)) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(data, "application/pdf");
		} else {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(data, "application/*");
		}
	}

}
