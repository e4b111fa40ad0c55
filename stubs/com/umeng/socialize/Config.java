package com.umeng.socialize;

import android.app.Dialog;

/**
 * Stand-in for the Umeng share SDK (com.umeng.socialize, not served by any registry here): its
 * settings. dialog is shown while a share runs.
 */
public class Config {

    public static Dialog dialog;
}
