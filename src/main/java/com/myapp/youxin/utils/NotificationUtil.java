/*
 * Shows one status-bar notification for an incoming message, replacing any earlier one because
 * every call cancels and reposts under the same id MSG_ID. Title and text are chosen from the
 * message's description value and, for check messages, its tag. Tapping the notification opens the
 * main tab screen and clears it.
 */
package com.myapp.youxin.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.myapp.youxin.R;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.ui.common.MyTabActivity;

/***
 * 通知的Util类
 *
 */
public class NotificationUtil {
	public static final int LED_ID = 5;
	public static final int MSG_ID = 4;

	public static void notify(Context context, Msg msg) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(MSG_ID);

		int icon = R.drawable.icon;
		CharSequence tickerText = "你有新的消息!";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_AUTO_CANCEL;//点击自动清除

		// Notification下拉显示的标题和内容
		Context context2 = context.getApplicationContext();
		String description = CommonUtil.transContent(msg);
		CharSequence contentTitle = "";

		// Group chats use the group name as title and prefix the text as "sender:text"; private
		// messages use the sender as title; check messages replace the text by tag; any other
		// description leaves an empty title and the translated content.
		String content = msg.getDescription();
		if (content.equals("groupChat")) {
			contentTitle = msg.getGroupName();

			description = msg.getSenderName() + ":" + description;
		} else if (content.equals("privilege")) {
			contentTitle = msg.getSenderName();
		} else if (content.equals("checkMessage")) {
			String tag = msg.getTag();
			if ("reqAddFriend".equals(tag)) {
				contentTitle="好友验证消息";
				description=msg.getSenderName()+"请求添加你为好友";
			}else if("agreeAddFriend".equals(tag)){
				contentTitle="同意添加";
				description=msg.getSenderName()+"同意添加你为好友";
			}else if("refuseAddFriend".equals(tag)){
				contentTitle="拒绝添加";
				description=msg.getSenderName()+"拒绝添加你为好友";
			}else if("reqJoinGroup".equals(tag)){
				contentTitle="群验证消息";
				description=msg.getSenderName()+"请求加入你的群组";
			}else if("agreeJoinGroup".equals(tag)){
				contentTitle="同意加入";
				description=msg.getSenderName()+"同意了你的入群申请";
			}else if("refuseJoinGroup".equals(tag)){
				contentTitle="拒绝加入";
				description=msg.getSenderName()+"拒绝了你的入群申请";
			}
		}

		// Replaces every HTML img tag in the text with the placeholder [表情], since the
		// notification shows plain text only.
		description = description.replaceAll("<img src[\\S\\s]*?>", "[表情]");
		Intent notificationIntent = new Intent(context, MyTabActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, MSG_ID, notificationIntent, 0);
		notification.setLatestEventInfo(context2, contentTitle, description, contentIntent);
		notificationManager.notify(MSG_ID, notification);
	}
}
