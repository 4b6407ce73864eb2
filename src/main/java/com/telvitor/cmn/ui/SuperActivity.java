package com.telvitor.cmn.ui;

import android.app.Activity;

/**
 * Common base of the app's screens.
 */
public class SuperActivity extends Activity {
}
