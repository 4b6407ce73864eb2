/*
 * DlgBaseActivity implements this and sends each voice clip as a type 2 message, with second as
 * its tag.
 */
package com.myapp.youxin.listener;

public interface OnSendListener {
	void sendVoice(String voice, String second);
}
