/*
 * Downloads an APK over HTTP on a background thread while a dialog that cannot be dismissed shows
 * an arrow progress button, then launches the package installer. showDownloadDialog must run
 * first, because it creates the dialog and the button that the download and the handler use. It
 * records the app name in AppStorage and starts DownloadThread only when AppStorage reports the SD
 * card available. The thread streams the file into AppStorage.apkFile and posts one result code to
 * the handler, which closes the dialog and either installs the file or shows a failure toast.
 */
package com.quatenor.app.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.quatenor.app.R;
import com.quatenor.app.util.AppStorage;
import com.quatenor.app.common.dialog.ArrowDownloadButton;
import com.quatenor.app.common.dialog.ConfirmDialog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {
	private String appName;
	private String downloadUrl;
	private Context context;
	private static final int TIMEOUT_MS = 10000;
	public static final String INSTALL_APK_NAME = "Install_Apk";
	private static final int MSG_FAILURE = 0;// 失败
	private static final int MSG_SUCCESS = 1;// 成功
	private static final int MSG_NOT_FOUND = 2;// 文件不存在
	private static final int PROGRESS_STEP = 3;
	private ArrowDownloadButton progressButton;

	public ApkDownloader(String appName, String downloadUrl, Context context) {
		this.appName = appName;
		this.downloadUrl = downloadUrl;
		this.context = context;
	}

	/**
	 * Built with the no-argument constructor, so it runs messages on the looper of the thread that
	 * created this object; that keeps the dialog and toast calls off the download thread. Every
	 * branch cancels the dialog field set in showDownloadDialog.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				dialog.cancel();
				installApk();
				break;
			case MSG_FAILURE:
				AppStorage.apkFile.deleteOnExit();// 删除临时文件
				dialog.cancel();
				Toast.makeText(context, R.string.down_fail, Toast.LENGTH_SHORT).show();
				break;
			case MSG_NOT_FOUND:
				dialog.cancel();
				Toast.makeText(context, R.string.down_fail, Toast.LENGTH_SHORT).show();
			}
		}

	};

	private void installApk() {
		Uri uri = Uri.fromFile(AppStorage.apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The stored context need not be an Activity, and starting an activity from a non-Activity
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 非常重要
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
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
			// Thrown as FileNotFoundException so DownloadThread maps it to MSG_NOT_FOUND;
			// FileOutputStream throws the same type when the path cannot be opened, which lands in
			// the same branch.
			throw new FileNotFoundException(url);
		}

		InputStream inputStream = conn.getInputStream();
		OutputStream outputStream = new FileOutputStream(path, false);// true continue download
		byte buffer[] = new byte[1024];
		int readLength = 0;
		while ((readLength = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, readLength);
			downloadSize += readLength;
			Log.i("Update", "downloadUpdateFile: " + downloadSize);
			Log.i("Update", "downloadUpdateFile: " + percent);
			Log.i("Update", "downloadUpdateFile: " + ((downloadSize * 100) / fileSize - PROGRESS_STEP));
			// Advances at most 3 points per read, and the first read always advances. Example:
			// with fileSize 1000 and 600 bytes read, 60 - 3 = 57 passes while percent is 3, so
			// percent becomes 6; later reads keep adding 3 while the computed value stays at or
			// above percent, so the button catches up gradually.
			if (percent == 0 || (downloadSize * 100) / fileSize - PROGRESS_STEP >= percent) {
				percent += PROGRESS_STEP;
				progressButton.setProgress(percent);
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
		new DownloadThread().start();
	}

	private class DownloadThread extends Thread {
		@Override
		public void run() {
			Message message = new Message();
			try {
				long downloadSize = downloadFile(downloadUrl, AppStorage.apkFile.toString());
				// Only a nonzero byte count counts as success; a zero count sends no message.
				if (downloadSize > 0) {
					message.what = MSG_SUCCESS;
					handler.sendMessage(message);
				}
			} catch (FileNotFoundException e) {
				message.what = MSG_NOT_FOUND;
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				message.what = MSG_FAILURE;
				handler.sendMessage(message);
			}
		}
	}

	ConfirmDialog dialog;

	public void showDownloadDialog(Context context) {
		dialog = new ConfirmDialog(context);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialogwithprogress, null);

		progressButton = (ArrowDownloadButton) dialogView.findViewById(R.id.arrow_download_button);
		dialog.setContentView(dialogView);
		dialog.setTitle(appName);
		// Together with the next line, the user cannot close the dialog; only the handler or the
		// SD-card branch below cancels it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		AppStorage.setAppName(appName);
		if (AppStorage.sdCardAvailable) {
			startDownload();
			progressButton.start();
		} else {
			dialog.cancel();
			Toast.makeText(context, "SD卡未加载", Toast.LENGTH_SHORT).show();
		}
	}
}
