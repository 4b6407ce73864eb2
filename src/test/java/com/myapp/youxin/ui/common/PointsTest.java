/*
 * Checks point exchanges on YoumiActivity under the test server: option 0, which needs no account,
 * and option 2, which needs an account and a name. open logs in and picks an option from the
 * select dialog; exchange fills both fields, confirms and returns the newest toast. Refusals
 * checked before anything is sent show at once, while a success arrives later and is awaited. The
 * log on the server proves that refused exchanges sent nothing, and the 挣积分 button is counted in
 * the server statistics.
 */
package com.myapp.youxin.ui.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.myapp.youxin.AppTest;
import com.myapp.youxin.R;
import com.myapp.youxin.action.Action;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Exchanging points on YoumiActivity, its thresholds and refusals, and 挣积分. */
public class PointsTest extends AppTest {
	private YoumiActivity act;

	/** Logs the user in, opens the screen and picks list item (-1 keeps the VIP default). */
	private void open(String user, int item) throws Exception {
		login(user, "123456");
		act = launch(YoumiActivity.class, null);
		// The select dialog lists the options in order, so item is the row position in that list.
		if (item >= 0) {
			act.findViewById(R.id.youmi_select).performClick();
			((ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.telvitor.cmn.R.id.dialog_list_parent))
					.getChildAt(item).performClick();
		}
	}

	private String exchange(String pay, String name) {
		((EditText) act.findViewById(R.id.youmi_pay)).setText(pay);
		((EditText) act.findViewById(R.id.youmi_pay_name)).setText(name);
		act.findViewById(R.id.youmi_dui).performClick();
		// Confirms through the dialog's right button; the toast is read at once, which catches
		// only refusals raised before anything is sent.
		ShadowDialog.getLatestDialog().findViewById(com.telvitor.cmn.R.id.dialog_select_right).performClick();
		return getTextOfLatestToast();
	}

	@Test
	public void coinsAreExchangedAndEarnCounts() throws Exception {
		open("zhangsan", 0);
		// Option 0 is accepted with both fields empty.
		exchange("", "");
		await(() -> "兑换成功".equals(getTextOfLatestToast()));
		assertEquals(108000, app.getUser().getPoints());
		assertEquals(2200, app.getUser().getValue());
		// The new balance is checked both on the local user and on the server.
		assertEquals(108000, onServer(2).getIntValue("points"));
		act.findViewById(R.id.youmi_get).performClick();
		// The button is counted under dir20 in the server statistics.
		await(() -> Integer.valueOf(1).equals(call(new Action("statistics", "user")).get("dir20")));
	}

	@Test
	public void tooFewPointsOrNoAccountSendNothing() throws Exception {
		// The default option is refused for too few points before any field check.
		open("lisi", -1);
		assertEquals("积分不足", exchange("", ""));
		open("zhaoliu", 2);
		// Option 2 shows the account fields.
		assertEquals(View.VISIBLE, act.findViewById(R.id.youmi_parent).getVisibility());
		assertEquals("积分不足", exchange("z@a.cn", "赵六"));
		open("zhangsan", 2);
		// A blank account counts as empty.
		assertEquals("请输入支付宝账号!", exchange(" ", "张三"));
		assertEquals("请输入支付宝名称", exchange("z@a.cn", ""));
		exchange("z@a.cn", "张三");
		await(() -> "兑换成功".equals(getTextOfLatestToast()));
		assertEquals(20189, app.getUser().getPoints());
		String log = (String) call(new Action("loadMylog", "common")).get("list");
		// Counts the log entries for the exchange: only the last attempt reached the server.
		assertEquals(1, log.split("duihuan/duihuan").length - 1);
	}
}
