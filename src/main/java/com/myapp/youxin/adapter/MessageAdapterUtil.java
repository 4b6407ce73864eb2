/*
 * Wires the click and long-press behaviour of message rows built by MessageListAdapter. Each
 * content view's tag holds its row position in listItem, and that row's map gives the message id.
 * The handlers reload the stored message through act.getDbMsg() by that id rather than reading the
 * row map. Voice playback state lives in the row map under "VoiceUtil", so a second tap on the
 * same row stops it. Delete refreshes through initList, so act must be a DlgBaseActivity or a
 * RecordBaseActivity.
 */
package com.myapp.youxin.adapter;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.myapp.youxin.action.UserAction;
import com.myapp.youxin.model.Msg;
import com.myapp.youxin.myapp.MyApp;
import com.myapp.youxin.ui.common.BaseActivity;
import com.myapp.youxin.ui.msg.DlgBaseActivity;
import com.myapp.youxin.ui.msg.RecordBaseActivity;
import com.myapp.youxin.utils.CommonUtil;
import com.myapp.youxin.utils.IntentUtil;
import com.myapp.youxin.utils.VoiceUtil;
import com.telvitor.cmn.dialog.ListDialog;
import com.telvitor.cmn.dialog.SelectDialog;
import com.telvitor.cmn.utils.ToastUtil;

import java.util.List;
import java.util.Map;

public class MessageAdapterUtil {
	private BaseActivity act;
	private MessageListAdapter adapter;
	private List<Map> listItem;
	private MyApp app;

	public MessageAdapterUtil(BaseActivity act, MessageListAdapter adapter,
			List<Map> listItem) {
		super();
		this.adapter = adapter;
		this.act = act;
		this.listItem = listItem;
		this.app = MyApp.getApp(act);
	}

	/**
	 * 长按弹出功能菜单
	 * 
	 * @param id
	 * @param item
	 */
	private void showListDialog(final String id, final Map<String, Object> item) {
		// A message already gone from the database opens no menu.
		final Map<String, Object> msg = act.getDbMsg().loadById(id);
		if (msg == null)
			return;
		int type = (Integer) msg.get("type");
		String[] arr;
		// Text messages also offer copy and resend, while every other type offers only delete.
		if (type == 0)// 文字
			arr = new String[] { "复制内容", "删除消息", "重新发送", "取消" };
		else
			arr = new String[] { "删除消息", "取消" };

		ListDialog ld = new ListDialog(act, "操作", arr);
		ld.setOnListClickListener(new ListDialog.OnListClickListener() {

			@Override
			public void onClick(String text) {

				if (text.equals("复制内容")) {
					ClipboardManager cbm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
					// The content is read again from the database at click time, not taken from
					// msg captured when the menu opened.
					String content = (String) act.getDbMsg().loadById(id).get("content");
					// 将文本内容放到系统剪贴板里。
					cbm.setText(content);
				} else if (text.equals("删除消息")) {

					SelectDialog sd = new SelectDialog(act, "删除后不可恢复,确认删除吗?");
					sd.setOnSelectListener(new SelectDialog.OnSelectListener() {

						@Override
						public void onConfirm() {
							act.getDbMsg().delete(id);
							if (act instanceof DlgBaseActivity)
								((DlgBaseActivity) act).initList();
							else {
								((RecordBaseActivity) act).initList();
							}
						}

						@Override
						public void onCancel() {

						}
					});
				} else if (text.equals("重新发送")) {
					if (act instanceof DlgBaseActivity) {
						DlgBaseActivity mact = (DlgBaseActivity) act;
						if (mact == null) {
							Toast.makeText(act, "act is null", Toast.LENGTH_SHORT).show();
							return;
						}
						// A JSON round trip converts the stored map into a Msg. State 0 is written
						// to the database, to the shown row map and to the copy being sent, so the
						// row redraws in its reset state after notifyDataSetChanged.
						Msg m = JSON.parseObject(JSON.toJSONString(msg), Msg.class);
						m.setState(0);
						item.put("state", 0);
						mact.getDbMsg().update(m);
						mact.send(m);
						adapter.notifyDataSetChanged();
					} else
						Toast.makeText(act, "此处不支持直接发送!", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * 解析语音，如果已经解析过就返回
	 * 
	 * @param item
	 * @param voice_direction
	 * @return
	 */
	public String decodeVoice(Map<String, Object> item, String voice_direction) {
		String content = (String) item.get("content");
		// Voice content that already holds an <img tag is returned as is; otherwise tag must parse
		// as the length in seconds. Example: tag "5" with "left" gives <img
		// src="face_voice_left3">  5'' and with "right" gives 5''  <img src="face_voice_right3">.
		// The item map itself is not changed.
		if ((Integer) item.get("type") == 2 && !content.contains("<img")) {
			String tag = (String) item.get("tag");
			int second = Integer.parseInt(tag);
			content = "<img src=\"face_voice_" + voice_direction + "3\">";
			if (voice_direction.equals("left"))
				content += "  " + second + "''";
			else
				content = second + "''  " + content;
		}
		return content;
	}

	public void setListener(final MessageListAdapter.ViewHolder holder) {
		// The avatar's tag is read as a user id, not as a list position.
		holder.iv.setOnClickListener(new PrivilegeAvatorClickListener());
		/** 点击文本 语音和图片等 */
		holder.content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				TextView tv = (TextView) view;
				// The tag is the row position, and the message type comes from the stored copy.
				int index = (Integer) tv.getTag();
				final Map<String, Object> item = listItem.get(index);
				final String id = (String) item.get("id");
				final Map<String, Object> message = act.getDbMsg().loadById(id);
				String content = (String) message.get("content");
				int type = (Integer) message.get("type");// 0文字1图片2语音
				if (type == 1)// 图片
					IntentUtil.toImage(act, content);
				else if (type == 2) {
					VoiceUtil voiceUtil = (VoiceUtil) item.get("VoiceUtil");
					// A player in the row map means this row is playing, so the tap stops it.
					// Otherwise a new player is stored before play starts, and onFinish clears it
					// so the next tap plays again.
					if (voiceUtil != null) {
						item.put("VoiceUtil", null);
						voiceUtil.release();
						ToastUtil.show(act, "已取消播放");
					} else {
						// 播放语音
						VoiceUtil voice = new VoiceUtil();
						item.put("VoiceUtil", voice);
						voice.play(content, app);
						ToastUtil.show(act, "正在播放");
						voice.setOnFinishListener(new VoiceUtil.OnFinishListener() {
							public void onFinish() {
								item.put("VoiceUtil", null);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 设置内容长按侦听器
	 * 
	 * @param holder
	 */
	public void setContentListener(final MessageListAdapter.ViewHolder holder) {
		holder.content.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				TextView tv = (TextView) view;
				int index = (Integer) tv.getTag();
				final Map<String, Object> item = listItem.get(index);
				final String id = (String) item.get("id");
				CommonUtil.vibrator(act);
				showListDialog(id, item);
				// Consumed, so releasing the long press does not also fire the click listener set
				// in setListener.
				return true;
			}
		});
	}

	// 监听器
	// 点击头像，进入好友名片
	class PrivilegeAvatorClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			ImageView iv = (ImageView) view;
			// For the current user's own id, toCard refreshes through a login request before
			// opening the card.
			int id = (Integer) iv.getTag();
			UserAction.toCard(act, id);
		}
	}

}
