/*
 * Parses lenient JSON (unquoted keys, single quotes) into a Msg with fastjson and passes it to
 * NotificationUtil.notify. It then reads back the one notification under MSG_ID as title|text. The
 * cases are a private text whose img tags become a placeholder, a group image shown as sender plus
 * placeholder, and two checkMessage tags.
 */
package com.myapp.youxin.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.model.Msg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;

/** What the notification of a private, group or check message shows. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private String shows(String msg) {
		Context c = RuntimeEnvironment.getApplication();
		NotificationUtil.notify(c, JSON.parseObject(msg, Msg.class));
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only one notification ever exists, because each notify posts under the same id and
		// replaces the one before.
		assertEquals(1, shadowOf(nm).size());
		ShadowNotification n = shadowOf(shadowOf(nm).getNotification(NotificationUtil.MSG_ID));
		return n.getContentTitle() + "|" + n.getContentText();
	}

	@Test
	public void privateGroupAndCheckMessages() {
		assertEquals("张三|hi[表情]和[表情]!", shows("{description:'privilege',senderName:'张三',type:0,"
				+ "content:'hi<img src=\"f001\">和<img src=\"f002\">!'}"));
		assertEquals("游信大厅|李四:[图片]", shows("{description:'groupChat',groupName:'游信大厅',senderName:'李四',type:1,content:'/a.jpg'}"));
		assertEquals("好友验证消息|王五请求添加你为好友", shows("{description:'checkMessage',tag:'reqAddFriend',senderName:'王五'}"));
		assertEquals("拒绝加入|王五拒绝了你的入群申请", shows("{description:'checkMessage',tag:'refuseJoinGroup',senderName:'王五'}"));
	}
}
