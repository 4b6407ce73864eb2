/*
 * Implements press-and-hold voice recording: holding the start area records through a VoiceUtil
 * and releasing stops it. A hold longer than one second reveals send and cancel controls and turns
 * the same area into a play button. The field second carries the state: 0 means no kept recording,
 * and a positive value is its length in whole seconds. Cancel resets it to 0, while send passes
 * the Base64 text of the recorded file and the seconds to the OnSendListener. Only the
 * two-argument constructor inflates the layout and wires listeners.
 */
package com.myapp.youxin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.myapp.youxin.R;
import com.myapp.youxin.listener.OnSendListener;
import com.myapp.youxin.utils.VoiceUtil;
import com.telvitor.cmn.img.FileCache;
import com.telvitor.cmn.utils.ToastUtil;

public class VoicePicker extends RelativeLayout {

    private ImageView iv;
    private LinearLayout lay_parent;
    private RelativeLayout lay_send;
    private RelativeLayout lay_cancel;
    private RelativeLayout lay_start;
    private OnSendListener onSendListener;
    private long start;
    private float startX;
    private TextView tv;
    private int second = 0;
    private VoiceUtil voice = new VoiceUtil();
    private Context context;

    public VoicePicker(Context context) {
        super(context);
    }

    public VoicePicker(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_voice_picker, this);
        initView();
        lay_start.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent evt) {
                int action = evt.getAction();
                // With a kept recording, each press replays it; release() frees the earlier player
                // first.
                if (second > 0) {
                    if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                        voice.release();
                        voice.play(context);
                    }
                } else {
                    if (FileCache.getSDPath().equals("")) {
                        Toast.makeText(context, "请插入SD卡!", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    if (action == MotionEvent.ACTION_DOWN) {
                        // The press position is kept to detect the cancelling swipe on release.
                        startX = evt.getX();
                        tv.setText("正在录音");
                        start = System.currentTimeMillis();
                        voice.start();
                    } else if (action == MotionEvent.ACTION_UP) {
                        try {
                            // Errors from stopping are ignored so the rest of the release handling
                            // still runs.
                            voice.stop();
                        } catch (Exception e) {
                        }
                        // a swipe to the right cancels the recording
                        if (evt.getX() - startX > 10) {
                            // The file is left on disk, but second stays 0, so the next press
                            // records over it.
                            tv.setText("按住讲话  右滑取消");
                            return false;
                        }
                        // Example: a 2500 ms hold gives second 2 and shows 2''. A hold of 1000 ms
                        // or less keeps second at 0 and shows no send controls.
                        long time = System.currentTimeMillis() - start;
                        if (time > 1000) {
                            second = (int) time / 1000;
                            tv.setText(second + "''");
                            lay_parent.setVisibility(View.VISIBLE);
                            iv.setImageResource(R.drawable.mic_play);
                        }
                    }
                }
                return false;
            }
        });
    }

    public VoicePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        this.onSendListener = onSendListener;
    }

    private void initView() {
        iv = (ImageView) findViewById(R.id.voicePicker_icon);
        tv = (TextView) findViewById(R.id.voicePicker_state);
        lay_parent = (LinearLayout) findViewById(R.id.voicePicker_send_parent);
        lay_send = (RelativeLayout) findViewById(R.id.voicePicker_send);
        lay_cancel = (RelativeLayout) findViewById(R.id.voicePicker_cancel);
        lay_start = (RelativeLayout) findViewById(R.id.voicePicker_start);

        lay_parent.setVisibility(View.GONE);

        // Cancel discards the kept recording by resetting second; the audio file itself stays
        // until the next recording or decode overwrites it.
        lay_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                voice.release();
                lay_parent.setVisibility(View.GONE);
                tv.setText("按住讲话  右滑取消");
                iv.setImageResource(R.drawable.ic_mic);
                second = 0;
            }
        });

        // Requires setOnSendListener to have been called. The file is read by encode() at send
        // time, so it must still hold this recording.
        lay_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                voice.release();
                tv.setText("按住讲话  右滑取消");
                iv.setImageResource(R.drawable.ic_mic);
                lay_parent.setVisibility(View.GONE);
                if (second <= 0) {
                    ToastUtil.show(context, "录音时间不足!");
                } else {
                    onSendListener.sendVoice(voice.encode(), second + "");
                    second = 0;
                }
            }
        });

    }



}
