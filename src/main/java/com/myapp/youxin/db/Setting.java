/*
 * Plays the alert sound and vibration for a notification, and reads or writes on/off switches kept
 * through Share under the file name FILE. A missing value counts as on.
 */
package com.myapp.youxin.db;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.myapp.youxin.R;

public class Setting
{
    private Share share;
    private SoundPool soundPool;
    private Vibrator vibrator;

    public Setting(Context c)
    {
        share = new Share(c, "FILE");
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        soundPool.load(c, R.raw.a, 1);
        vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void notice()
    {
        // Key 1 holds the sound switch and key 2 the vibrate switch. setState stores both as the
        // strings true or false.
        String sound = share.getValue("1");
        String vibrate = share.getValue("2");
        if (sound == null || sound.equals("true"))
            soundPool.play(1, 1, 1, 0, 0, 1);
        if (vibrate == null || vibrate.equals("true"))
        {
            // Waits 0 ms, vibrates 50 ms, pauses 200 ms, then vibrates 50 ms. The repeat index of
            // -1 plays the pattern once.
            long[] pattern =
            { 0, 50, 200, 50 };
            vibrator.vibrate(pattern, -1);
        }
    }

    public static boolean getState(String key, Context c)
    {
        Share share = new Share(c, "FILE");
        String state = share.getValue(key);
        return state == null || state.equals("true");
    }

    public static void setState(String key, boolean value, Context c)
    {
        Share share = new Share(c, "FILE");
        share.putValue(key, value + "");
    }

}
