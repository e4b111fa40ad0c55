/*
 * Runs an APK download as a started service and reports progress in a status-bar notification
 * instead of a dialog. onStartCommand reads the app name and URL from the intent extras. When
 * AppStorage says the SD card is available, it builds the progress notification before starting
 * the worker thread, because downloadFile updates that notification, its view and the manager. The
 * worker writes to AppStorage.apkFile and posts a result to the handler. The handler replaces the
 * notification with a success entry whose tap opens the installer, or with a failure entry, and
 * then stops the service. Every update uses the same notification id, so each replaces the last.
 */
package com.quatenor.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.quatenor.app.R;
import com.quatenor.app.util.AppStorage;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
	private Notification notification;
	private Intent installIntent;
	private PendingIntent pendingIntent;
	private RemoteViews notificationView;
	private NotificationManager notificationManager;
	public static final String INSTALL_APK_NAME = "Install_Apk";
	/**
	 * Static, so it is shared across instances and overwritten by each onStartCommand.
	 */
	private static String downloadUrl;
	private static final int PROGRESS_STEP = 3;
	private static final int TIMEOUT_MS = 10000;
	private String appName;
	private static final int MSG_FAILURE = 0;
	private static final int MSG_SUCCESS = 1;

	/**
	 * The service object is created on the main thread, so this handler runs its messages there,
	 * where it can post notifications and call stopSelf.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				Uri uri = Uri.fromFile(AppStorage.apkFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// Tapping the success entry launches the installer through this pending intent;
				// FLAG_IMMUTABLE keeps the receiving side from altering the intent.
				pendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
				notification = new Notification.Builder(UpdateService.this).setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(appName).setContentText(getString(R.string.down_sucess))
						.setContentIntent(pendingIntent).build();
				// Replaces any other flags on the new notification, so the entry disappears once
				// tapped.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(R.layout.notification_item, notification);
				stopSelf();// stop itself
				break;
			case MSG_FAILURE:
				notification = new Notification.Builder(UpdateService.this).setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(appName).setContentText(getString(R.string.down_fail)).build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(R.layout.notification_item, notification);
				stopSelf();// stop itself
				AppStorage.apkFile.deleteOnExit();
				break;
			}
		}
	};

	private void installApk() {
		Uri uri = Uri.fromFile(AppStorage.apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
	}

	public long downloadFile(String url, String path) throws Exception {
		int percent = 0;
		long downloadSize = 0;// downloaded size
		long fileSize = 0;// total size
		URL downloadUrl = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		fileSize = conn.getContentLength();
		int response = conn.getResponseCode();
		// 404 page
		if (response == HttpURLConnection.HTTP_NOT_FOUND) {
			// Here a 404 is a plain Exception, so it ends in the same failure notification as any
			// other error.
			throw new Exception("fail!");
		}

		InputStream inputStream = conn.getInputStream();
		OutputStream outputStream = new FileOutputStream(path, false);// true continue download
		byte buffer[] = new byte[1024];
		int readLength = 0;
		while ((readLength = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, readLength);
			downloadSize += readLength;
			// Same 3-point stepping as the dialog downloader: at most one step per read, and the
			// first read always goes to 3%. Example: with fileSize 2000 and 1000 bytes read, 50 -
			// 3 = 47 allows a step while percent is at most 47.
			if (percent == 0 || (downloadSize * 100) / fileSize - PROGRESS_STEP >= percent) {
				percent += PROGRESS_STEP;
				notificationView.setTextViewText(R.id.notificationPercent, percent + "%");
				notificationView.setProgressBar(R.id.notificationProgress, 100, percent, false);
				notification.contentView = notificationView;
				// Each step re-posts under the same id, so the status bar keeps one entry whose
				// bar and percent text move toward 100.
				notificationManager.notify(R.layout.notification_item, notification);
			}
		}
		if (conn != null) {
			conn.disconnect();
		}
		inputStream.close();
		outputStream.close();

		return downloadSize;
	}

	public void startDownload() {
		new UpdateDownloadThread().start();
	}

	private class UpdateDownloadThread extends Thread {
		@Override
		public void run() {
			Message message = new Message();
			try {
				long downloadSize = downloadFile(downloadUrl, AppStorage.apkFile.toString());
				if (downloadSize > 0) {
					message.what = MSG_SUCCESS;
					handler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = MSG_FAILURE;
				handler.sendMessage(message);
			}
		}
	}

	public void showNotification() {
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = appName + getString(R.string.is_downing);
		long when = System.currentTimeMillis();
		// Uses the older Notification constructor plus a custom RemoteViews layout that holds the
		// title, the percent text and a progress bar with a maximum of 100.
		notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationView = new RemoteViews(getPackageName(), R.layout.notification_item);
		notificationView.setTextViewText(R.id.notificationTitle, appName + getString(R.string.is_downing));
		notificationView.setTextViewText(R.id.notificationPercent, "0%");
		notificationView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = notificationView;
		// The manager is obtained only here, so this method must run before downloadFile and
		// before the handler posts a result.
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationManager.notify(R.layout.notification_item, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service is used only through startService.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// These extra keys must match the ones the caller puts into the start intent.
		appName = intent.getStringExtra("Key_App_Name");
		downloadUrl = intent.getStringExtra("Key_Down_Url");
		AppStorage.setAppName(appName);
		if (AppStorage.sdCardAvailable) {
			showNotification();
			startDownload();
		} else {
			Toast.makeText(UpdateService.this, "SD卡未加载", Toast.LENGTH_SHORT).show();
			// Stops at once, and no notification is shown.
			stopSelf();
		}
		// a restart after the process was killed gets the same intent again, not null
		return START_REDELIVER_INTENT;
	}
}
