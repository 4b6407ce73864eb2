/*
 * Checks the server for a newer app build and guides the user through downloading and installing
 * it. updateVersion sends the current version name and user id, compares the returned version code
 * with the installed one and calls showUpdateDialog; confirming there checks the network,
 * downloading at once on Wi-Fi or after a size prompt on mobile data. downLoadFile writes the
 * package on a background thread, posts progress through the activity's handler, and opens the
 * installer only when the package has this app's package name and the same signature set.
 */
package com.myapp.youxin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.IOUtils;
import com.myapp.youxin.action.Action;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.ui.common.MyTabActivity;
import com.telvitor.cmn.action.JsonTask;
import com.telvitor.cmn.dialog.DownLoadDialog;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.img.HttpConnection;
import com.telvitor.cmn.img.FileCache;
import com.telvitor.cmn.listener.TaskListener;
import com.telvitor.cmn.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

public class VersionUtil {
	/**
	 * Values returned by getNetworkType; 0 means no active connection or an unrecognised type.
	 */
	public static final int NETTYPE_WIFI = 0X01;// Wifi网络   
	public static final int NETTYPE_CMWAP = 0X02;// wap网络
	public static final int NETTYPE_CMNET = 0X03;// net网络

	/**
	 * 对比服务器和本地的版本信息
	 * @param tv 如果不为空就显示加载对话框
	 * */
	public static void updateVersion(final Activity act, final TextView tv) {
		final MyApp app = MyApp.getApp(act);
		final String now_version = VersionUtil.getAppVersionName(act);
		Action action = new Action("updateVersion", "common");
		action.put("version", now_version);
		action.put("id", app.getUserOrEmpty().getId());
		JsonTask task;
		// tv doubles as a switch: a non-null tv shows a loading indicator and later receives the
		// server's version name, while null runs the check silently.
		if (tv != null) {
			task = new JsonTask(action);
			task.showLoading(act, "正在对比新版本");
		} else
			task = new JsonTask(action);
		task.start(new TaskListener() {
			public void onExecute(Map m) {
				// The version record arrives as a nested JSON string; a missing one means nothing
				// to do. Its code and size must be JSON integers, since they are cast straight to
				// Integer.
				String json = (String) m.get("version");
				if (json == null)
					return;
				Map<String, Object> map = JSON.parseObject(json);
				if (map != null) {
					String number = (String) map.get("name");
					if (tv != null)
						tv.setText(number);
					int code = (Integer) map.get("code");
					String url = (String) map.get("url");
					String content = (String) map.get("content");
					int size = (Integer) map.get("size");
					int now_code = VersionUtil.getAppVersionCode(act);
					// Only a strictly higher server code prompts; if the installed code could not
					// be read it is Integer.MAX_VALUE, so no dialog appears.
					if (code > now_code) {
						VersionUtil.showUpdateDialog(act, content, url, size);
					}
				}
			}

			public void onErr(String stateCode, String json) {
			}
		});
	}

	// 获取网络状态
	public static int getNetworkType(Activity act) {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		// On mobile data the access point name decides: "cmnet" in any letter case gives
		// NETTYPE_CMNET, any other non-empty name NETTYPE_CMWAP, and an empty or missing name
		// leaves 0.
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo != null && !extraInfo.equals("")) {
				if (extraInfo.toLowerCase().equals("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

	public static void showUpdateDialog(final Activity act, String content,
			final String url, final float size) {
		SelectDialog dialog = new SelectDialog(act, "发现有新的版本,现在升级吗？",
				content, "下次再说", "升级");
		dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {
			@Override
			public void onConfirm() {
				// 0 means offline, so only a toast is shown; Wi-Fi downloads at once; any mobile
				// type first asks the user to accept the package size.
				int net = VersionUtil.getNetworkType(act);
				if (net == 0)
					Toast.makeText(act, "没有可用的网络连接，请检查网咯！", Toast.LENGTH_SHORT)
							.show();
				else if (net == NETTYPE_WIFI)
					downLoadFile(url, act);
				else {
					confirmDialog(url, act, size);
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	private static void confirmDialog(final String httpUrl, final Activity act,
			float size) {
		// size is in bytes and shown in megabytes to one decimal, rounding half up, e.g. 5,300,000
		// bytes is about 5.05 MB and is shown as 5.1.
		double sizeMb = new BigDecimal(size / (1024 * 1024)).setScale(1,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		String content = "当前不是Wifi网络环境，确认更新吗？(安装包大小只有" + sizeMb + "M)";
		SelectDialog dialog = new SelectDialog(act, "温馨提示", content, "取消", "更新");
		dialog.setOnSelectListener(new SelectDialog.OnSelectListener() {
			@Override
			public void onConfirm() {
				downLoadFile(httpUrl, act);
			}

			@Override
			public void onCancel() {

			}
		});
	}

	public static String getAppVersionName(Activity act) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = act.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(act.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		// The name is prefixed with V, e.g. versionName 2.1 becomes "V2.1"; a null or empty name
		// yields "".
		return "V" + versionName;
	}

	public static int getAppVersionCode(Activity act) {
		// Starting at Integer.MAX_VALUE means a failed lookup makes every server code look older
		// and suppresses the update prompt.
		int versionCode = Integer.MAX_VALUE;
		try {
			// ---get the package info---
			PackageManager pm = act.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(act.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	/** 通过http连接下载文件 **/
	protected static void downLoadFile(final String httpUrl,
			final Activity act) {
		final DownLoadDialog dialog = new DownLoadDialog(act);
		if (FileCache.getSDPath().equals("")) {
			ToastUtil.show(act, "没有可用的SD卡存储设备，请检查确认后再更新!");
		} else {
			final File file;
			// 文件保存路径
			String fileName = "youxin.apk";
			File dir = new File(FileCache.getDirectory(".Youxin"));
			if (!dir.exists())
				dir.mkdir();
			file = new File(dir, fileName);
			new Thread(new Runnable() {
				@Override
				public void run() {
					FileOutputStream fos = null;
					InputStream in = null;
					try {
						HttpConnection conn = new HttpConnection(httpUrl,
								"GET");
						float length = conn.getContentLength();
						float sumSize = 0;
						fos = new FileOutputStream(file);
						in = conn.conn();
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = in.read(buffer)) != -1) {
							sumSize += len;
							fos.write(buffer, 0, len);
							// Progress is the running byte total over the reported content length,
							// e.g. 512 KB of a 2 MB package gives 25; an update is posted after
							// each chunk.
							float percent = ((sumSize / length) * 100);
							updateDialog(act, percent, dialog);
						}
						fos.close();
						in.close();
						// 下载完成后打开文件进行安装
						if (hasSameSignature(file, act))
							openFile(file, act);
						else
							file.delete();
					} catch (Exception e) {
						// 下载失败：删除不完整的文件，关闭进度框并提示
						file.delete();
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.update(100);
								ToastUtil.show(act, "下载失败，请稍后再试!");
							}
						});
					} finally {
						IOUtils.close(fos);
						IOUtils.close(in);
					}
				}
			}).start();
		}
	}

	private static void updateDialog(final Activity act, final float percent,
			final DownLoadDialog dialog) {
		Handler handler = null;
		// Only MyTabActivity and BaseActivity provide a handler here; for any other activity the
		// progress updates are skipped.
		if (act instanceof MyTabActivity)
			handler = ((MyTabActivity) act).handler;
		else if (act instanceof BaseActivity)
			handler = ((BaseActivity) act).handler;
		if (handler == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				dialog.update(percent);
			}
		});
	}

	private static boolean hasSameSignature(File file, Activity act) {
		try {
			PackageManager pm = act.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// The archive must parse, carry signatures and declare this app's own package name;
			// any failure or exception counts as a mismatch.
			if (archive == null || archive.signatures == null
					|| !act.getPackageName().equals(archive.packageName))
				return false;
			PackageInfo installed = pm.getPackageInfo(act.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null)
				return false;
			// Signatures are compared as sets, so order and duplicates are ignored, but the
			// downloaded and installed sets must otherwise match exactly.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	private static void openFile(File file, Activity act) {
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The package-archive MIME type routes the file URI to the system package installer.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		act.startActivity(intent);
	}
}
