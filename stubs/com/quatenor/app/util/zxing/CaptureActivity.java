package com.quatenor.app.util.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the QR scanner screen, which reads codes through the camera; the host has no
 * camera, so the screen only shows that it scans, until the user goes back.
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("扫一扫");
        setContentView(text);
    }
}
