/*
 * Empty Activity that only runs the platform onCreate and sets no layout.
 */
package com.quatenor.app.ui;

import android.app.Activity;
import android.os.Bundle;

public class EditAddressActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
