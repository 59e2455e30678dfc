/*
 * Started service that downloads an update APK from the down_url extra into the file named by
 * filename, showing progress in a notification. The worker thread reports one outcome by Message
 * to a Handler built in startDownload. On success that Handler cancels the notification and opens
 * the system installer, but only if the file's signatures match this app's; on failure it shows a
 * failure notification. DownloadProgress.downloadState becomes 1 when data starts and returns to 0
 * on success, signature mismatch or exception.
 */
package com.dalnefen.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.dalnefen.R;
import com.dalnefen.activity.MainActivity;
import com.dalnefen.util.DownloadProgress;
import com.dalnefen.util.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 更新apk
 */
public class UpdateService extends Service {
	private static FileManager storage;
	/**
	 * Static and overwritten by each start command.
	 */
	private static String downloadUrl = "";
	private NotificationManager notificationManager;/* 通知管理器 */
	private Notification notification;/* 通知组件 */
	/**
	 * One ID for progress, failure and cancel, so all three act on the same notification entry.
	 */
	private int NOTIFICATION_ID = 10022;/* 通知显示ID */

	RemoteViews notificationView;
	private String fileName, appName;
	/**
	 * Used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10 * 1000;/* 超时 */
	private static final int MSG_FAILURE = 0;/* 下载失败 */
	private static final int MSG_SUCCESS = 1;/* 下载成功 */

	private PendingIntent pendingIntent;
	private Intent mainIntent;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as after a restart, has nothing to download, so the service stops.
		if (intent == null) {
			stopSelf();
			return START_STICKY_COMPATIBILITY;
		}
		appName = intent.getStringExtra("app_name");
		downloadUrl = intent.getStringExtra("down_url");
		fileName = intent.getStringExtra("filename");

		storage = new FileManager();

		// Missing filename or URL returns without calling stopSelf, so the service stays started.
		if (fileName == null || downloadUrl == null) {
			return START_STICKY_COMPATIBILITY;
		}
		try {
			// A failed file creation is only logged; the download still starts.
			storage.createFile(fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		showNotification();/* 添加通知 */
		startDownload();/* 开始下载 */
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 安装下载后的apk文件
	 */
	public void installApk() {
		// storage and fileName come from the latest onStartCommand.
		Uri uri = Uri.fromFile(storage.getFile(fileName));/* 获取路径 */
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(intent);
	}

	/**
	 * 下载apk
	 */
	public void startDownload() {
		// Built on the thread that calls startDownload, the main thread when called from
		// onStartCommand, so handleMessage runs there.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_FAILURE:
					notification.setLatestEventInfo(UpdateService.this, appName,
							"下载失败", pendingIntent);
					notificationManager.notify(NOTIFICATION_ID, notification);
					break;
				case MSG_SUCCESS:
					notificationManager.cancel(NOTIFICATION_ID);

					installApk();
					DownloadProgress.downloadState=0;
					stopSelf();
					break;
				default:
					stopSelf();
				}
			}
		};
		final Message msg = new Message();
		final Thread downApkThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread its own looper.
				Looper.prepare();
				try {
					long fileSize = downloadFile(downloadUrl, storage.getFile(fileName).toString());
					// A zero-byte download sends no message, so the notification stays and the
					// service keeps running.
					if (fileSize > 0) {
						if (isSignedLikeThisApp(storage.getFile(fileName))) {
							msg.what = MSG_SUCCESS;
							handler.sendMessage(msg);
						} else {
							msg.what = MSG_FAILURE;
							handler.sendMessage(msg);
							DownloadProgress.downloadState=0;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = MSG_FAILURE;
					handler.sendMessage(msg);
					DownloadProgress.downloadState=0;
				}
				// The looper is quit first, so Looper.loop() returns and the worker thread ends.
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		downApkThread.start();/* 线程启动 */
	}

	/**
	 * Compares signature sets regardless of order: archive {A} against app {A} matches, against
	 * app {A, B} does not; an unparsable archive or no signatures on either side gives false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| self == null || self.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(self.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/*
	 * 通知栏信息
	 */
	public void showNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);/*
																									 * 通知管理 = 通知服务
																									 */
		notification = new Notification();/* 创建新的通知 */
		notification.icon = R.drawable.lv_notifition_ic;/* 设置状态栏图标 */
		notification.tickerText = "开始下载更新";/* 设置状态栏收到通知提示 */
		notificationView = new RemoteViews(getPackageName(),
				R.layout.ys_notification_item);
		notificationView.setTextViewText(R.id.notificationTitle, "直播大全正在下载更新");
		notificationView.setTextViewText(R.id.notificationPercent, "0%");/* 显示首次出现的百分比 */
		// Progress bar runs 0 to 100 and starts empty.
		notificationView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = notificationView;
		mainIntent = new Intent(this, MainActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping the notification opens MainActivity, reusing it when already on top.
		pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
		/* 将PendingIntent交给通知处理 */
		notification.contentIntent = pendingIntent;
		notificationManager.notify(NOTIFICATION_ID, notification);/*
																 * 最后交给通知管理器; 用于发出NOTIFICATION_ID
																 * 里面setting出来的通知
																 */
	}

	/* 通过指定的urlPath 下载文件并保存到 fileMkdir 文件路径 */
	public long downloadFile(String urlPath, String fileMkdir) throws Exception {
		URL url;
		long fileSize = 0;
		url = new URL(urlPath);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (conn != null) {/* 设置URLConnection 的参数 */
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int contentLength = conn.getContentLength();
			// A 404 cancels the notification and stops the service, then throws, so
			// startDownload's catch still sends MSG_FAILURE.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				notificationManager.cancel(NOTIFICATION_ID);
				stopSelf();
				throw new Exception("fail!");
			}
			DownloadProgress.downloadState = 1;
			InputStream is = conn.getInputStream();/* 文件流写入 */
			// Overwrites any earlier content of the file.
			OutputStream os = new FileOutputStream(fileMkdir, false);
			byte buffer[] = new byte[1024];
			int readsize = 0;
			int percent = 0;
			while ((readsize = is.read(buffer)) != -1) {
				os.write(buffer, 0, readsize);
				fileSize += readsize;
				System.out.println("loading111  " + DownloadProgress.downloadState);
				// The first chunk moves percent from 0 to 4 without dividing; afterwards, with
				// contentLength 1000 and percent 4, the next update needs fileSize*100/1000 >= 8,
				// so fileSize >= 80 sets it to 8.
				if (percent == 0 || (fileSize * 100 / contentLength) - 4 >= percent) {
					// Advances only 4 per chunk, so one chunk covering several steps leaves the
					// shown value behind until later chunks.
					percent += 4;/* 每隔4%更新一次通知 */
					notificationView.setTextViewText(R.id.notificationPercent, percent + "%");/* 显示百分比 */
					notificationView.setProgressBar(R.id.notificationProgress, 100, percent, false);
					notificationManager.notify(NOTIFICATION_ID, notification);/* 通知要进行更新 */
				}
			}
			// Streams are closed only when the loop finishes normally.
			conn.disconnect();/* 关闭连接，关闭IO */
			is.close();
			os.close();
		}
		return fileSize;
	}

}
