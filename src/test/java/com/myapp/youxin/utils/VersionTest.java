/*
 * Tests the upgrade offer from VersionUtil.updateVersion and what confirming it does on each kind
 * of network. upgradeOn sets Robolectric's active network (none for type -1), logs in, waits for a
 * new dialog and checks the offer text. It can stop the server so the download fails, then clicks
 * the right button and returns the newest dialog. On wifi the download runs at once, mobile data
 * asks first, and no network gives a toast.
 */
package com.myapp.youxin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Environment;

import com.myapp.youxin.AppTest;
import com.myapp.youxin.ui.common.ContentActivity;
import com.telvitor.cmn.R;
import com.telvitor.cmn.img.FileCache;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The server's newer version is offered; the download and the network branches. */
public class VersionTest extends AppTest {
	private Activity act;

	/** Sets the active network (type -1: none), asks for the version and confirms 升级 (with the server up or down). */
	private Dialog upgradeOn(int type, String apn, boolean up) throws Exception {
		NetworkInfo net = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(net).setExtraInfo(apn);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(type < 0 ? null : net);
		login("zhangsan", "123456");
		// Shown dialogs pile up across calls within one test, so only a count above this one marks
		// the new offer.
		int n = ShadowDialog.getShownDialogs().size();
		VersionUtil.updateVersion(act = launch(ContentActivity.class, null), null);
		await(() -> ShadowDialog.getShownDialogs().size() > n);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("发现有新的版本,现在升级吗？\n1.修复已知问题\n2.优化聊天体验\n3.积分兑换更稳定\n下次再说\n升级\n",
				shown(offer.getWindow().getDecorView()));
		if (!up)
			server.stop();
		offer.findViewById(R.id.dialog_select_right).performClick();
		// The newest dialog after the click: the download progress on wifi and the confirmation on
		// mobile data.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void onWifiTheDownloadedNonPackageIsDeleted() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Dialog down = upgradeOn(ConnectivityManager.TYPE_WIFI, null, true);
		File apk = new File(FileCache.getDirectory(".Youxin"), "youxin.apk");
		await(() -> shown(down.getWindow().getDecorView()).contains("正在下载 100%"));
		// The finished download must not remain in the cache directory.
		await(() -> !apk.exists());

		Dialog failed = upgradeOn(ConnectivityManager.TYPE_WIFI, null, false);
		await(() -> "下载失败，请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
		// A failed download closes its progress dialog and leaves no file behind.
		assertFalse(failed.isShowing());
		assertFalse(apk.exists());
	}

	@Test
	public void mobileDataAsksFirstAndNoNetworkIsRefused() throws Exception {
		Dialog ask = upgradeOn(ConnectivityManager.TYPE_MOBILE, "CMNET", true);
		assertEquals("温馨提示\n当前不是Wifi网络环境，确认更新吗？(安装包大小只有0.0M)\n取消\n更新\n",
				shown(ask.getWindow().getDecorView()));
		// Type -1 removes the active network, so confirming ends in a toast instead of a dialog.
		upgradeOn(-1, null, true);
		assertEquals("没有可用的网络连接，请检查网咯！", ShadowToast.getTextOfLatestToast());
	}
}
