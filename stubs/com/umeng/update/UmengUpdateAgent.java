/*
 * Stand-in for Umeng's update SDK. Umeng's update server is replaced by a Java properties file
 * at the URL in the system property umeng.update.url (file: or http:), with the keys
 * version_code, version, update_log and path.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

public class UmengUpdateAgent {
	private static boolean updateAutoPopup = true;
	private static boolean updateOnlyWifi = true;
	private static UmengUpdateListener updateListener;
	private static UmengDownloadListener downloadListener;
	private static boolean checking;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setOnDownloadListener(UmengDownloadListener listener) {
		downloadListener = listener;
	}

	// 检查更新：同一轮主线程里随后的设置对这次检查有效；检查进行中的调用被忽略
	public static void update(final Context context) {
		if (checking) {
			return;
		}
		checking = true;
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(new Runnable() {
			@Override
			public void run() {
				if (updateOnlyWifi && !wifiConnected(context)) {
					returned(context, 2, null);
					return;
				}
				new Thread("umeng-update") {
					@Override
					public void run() {
						int status;
						UpdateResponse response = null;
						try (InputStream in = new URL(System.getProperty("umeng.update.url")).openStream()) {
							Properties update = new Properties();
							update.load(new InputStreamReader(in, "UTF-8"));
							int versionCode = context.getPackageManager()
									.getPackageInfo(context.getPackageName(), 0).versionCode;
							if (Integer.parseInt(update.getProperty("version_code").trim()) > versionCode) {
								response = new UpdateResponse(update.getProperty("version"),
										update.getProperty("update_log"), update.getProperty("path"));
								status = 0;
							} else {
								status = 1;
							}
						} catch (Exception e) {
							status = 3;
						}
						final int updateStatus = status;
						final UpdateResponse updateInfo = response;
						main.post(new Runnable() {
							@Override
							public void run() {
								returned(context, updateStatus, updateInfo);
							}
						});
					}
				}.start();
			}
		});
	}

	private static boolean wifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	private static void returned(Context context, int status, UpdateResponse response) {
		checking = false;
		if (updateListener != null) {
			updateListener.onUpdateReturned(status, response);
		}
		if (status == 0 && updateAutoPopup) {
			showUpdateDialog(context, response);
		}
	}

	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("新版本 " + response.version);
		dialog.setMessage(response.updateLog);
		dialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				download(context, response.path);
			}
		});
		dialog.setNegativeButton("以后", null);
		dialog.show();
	}

	// 下载到缓存目录，完成后交给安装程序
	private static void download(final Context context, final String path) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("umeng-download") {
			@Override
			public void run() {
				final File apk = new File(context.getCacheDir(), "update.apk");
				boolean done;
				try (InputStream in = new URL(path).openStream();
						OutputStream out = new FileOutputStream(apk)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					done = true;
				} catch (IOException e) {
					done = false;
				}
				final boolean downloaded = done;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (downloadListener != null) {
							downloadListener.OnDownloadEnd(downloaded ? 1 : 0);
						}
						if (downloaded) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(install);
						}
					}
				});
			}
		}.start();
	}
}
