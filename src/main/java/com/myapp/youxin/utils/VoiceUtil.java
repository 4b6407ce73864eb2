/*
 * Records microphone audio into one fixed file on external storage, plays that file back, and
 * turns it into Base64 text or back. Every method works on the same path: start() and stop() write
 * it, encode() reads it for sending, and decode() overwrites it before play(String, Context) plays
 * received audio. A recording needs start() before stop(). Each play(Context) builds a new
 * MediaPlayer, which is released on completion or by release(), and a short sound effect follows.
 */
package com.myapp.youxin.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;

import com.myapp.youxin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VoiceUtil {

    /**
     * Set once in the constructor and shared by recording, playback, encode and decode, so
     * decoding received audio replaces any recording not yet encoded.
     */
    private String fileName = null;
    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;
    private OnFinishListener onFinishListener;
    private SoundPool soundPool;

    public VoiceUtil() {
        String sdcard_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        fileName = sdcard_path + "/audiorecord.amr";
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    /**
     * Creates a new recorder on each call with the platform's default format and encoder. If
     * prepare fails the method returns without starting, but mRecorder stays assigned so the
     * following stop() still releases it.
     */
    public void start() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        mRecorder.setOutputFile(fileName);
        try {
            mRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        mRecorder.start();
    }

    public void stop() {
        try {
            // MediaRecorder.stop throws a RuntimeException when stopped before any audio was
            // captured (or when prepare failed); that exception is swallowed, and the recorder is
            // released either way.
            mRecorder.stop();
        } catch (RuntimeException stopException) {
        } finally {
            if (mRecorder != null)
                mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Plays whatever the shared file currently holds. A previous player is not released here;
     * VoicePicker calls release() before each replay.
     */
    public void play(final Context context) {
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(fileName);
            mPlayer.prepare();
            mPlayer.start();
            mPlayer.setOnCompletionListener(new OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released first, so mPlayer is already null when the finish
                    // listener runs.
                    VoiceUtil.this.release();
                    //播放音效
                    if (soundPool == null) {
                        // The pool is created and its sample loaded only on the first completion;
                        // later completions reuse it.
                        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
                        soundPool.load(context, R.raw.ptt_playfinish, 1);
                    }
                    if (onFinishListener != null) {
                        onFinishListener.onFinish();
                    }
                    // SoundPool.load finishes asynchronously, so the effect is played from a
                    // Handler post 100 ms later instead of at once. It plays sample ID 1 at full
                    // volume on both sides, without looping, at normal rate.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            soundPool.play(1, 1, 1, 0, 0, 1);
                        }
                    }, 100);
                }
            });
            mPlayer.setOnErrorListener(new OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false tells MediaPlayer the error was not handled, so it then
                    // calls the completion listener, which releases the player and plays the
                    // effect.
                    mPlayer.reset();
                    return false;
                }
            });
        } catch (IOException e) {
            // Reached when setDataSource or prepare fails with an I/O error; releasing leaves
            // mPlayer null.
            e.printStackTrace();
            release();
        }
    }

    public void play(String base64, Context context) {
        decode(base64);
        play(context);
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = null;
    }

    /**
     * Reads the whole shared file into memory in 1 KB chunks and returns it as Base64 with the
     * DEFAULT flag, which breaks lines every 76 characters. Returns an empty string when the file
     * does not exist.
     */
    public String encode() {

        File file = new File(fileName);
        String base64 = "";
        if (!file.exists()) {
            base64 = "";
        } else {
            InputStream inStream = null;
            byte[] buffer = null;
            try {
                inStream = new FileInputStream(file);
                ByteArrayOutputStream bops = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int len = -1;
                while ((len = inStream.read(b)) != -1) {
                    bops.write(b, 0, len);
                    bops.flush();
                }
                bops.flush();
                inStream.close();
                buffer = bops.toByteArray();
                bops.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            base64 = Base64.encodeToString(buffer, Base64.DEFAULT);
        }

        return base64;
    }

    /**
     * Writes the decoded bytes over the shared file, replacing earlier contents. Only
     * FileNotFoundException and IOException are caught, so the IllegalArgumentException that
     * Base64.decode throws on malformed text reaches the caller.
     */
    public void decode(String base64) {
        File file = new File(fileName);

        OutputStream os;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            os = new FileOutputStream(file);
            byte[] bs = Base64.decode(base64, Base64.DEFAULT);
            os.write(bs);
            os.flush();
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from the completion callback, after the player is released and before the delayed
     * effect sound.
     */
    public interface OnFinishListener {
        public void onFinish();
    }

}
