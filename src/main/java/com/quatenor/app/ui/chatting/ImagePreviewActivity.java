/*
 * Previews the image whose file path is stored under SETTINGS_CROPIMAGE_OUTPUTPATH. The right text
 * button records the choice in preferences and returns RESULT_OK; any other click finishes without
 * a result.
 */
package com.quatenor.app.ui.chatting;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quatenor.app.R;
import com.quatenor.app.common.utils.PreferenceKey;
import com.quatenor.app.common.utils.PreferenceStore;
import com.quatenor.app.ui.ECSuperActivity;

import java.io.InvalidClassException;

/**
 * Shows the picture saved under SETTINGS_CROPIMAGE_OUTPUTPATH; 确定 takes it
 * (SETTINGS_PREVIEW_SELECTED), back leaves it.
 */
public class ImagePreviewActivity extends ECSuperActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.image_preview_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, "确定", "预览", this);
        ((ImageView) findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeFile(
                PreferenceStore.getString(PreferenceKey.SETTINGS_CROPIMAGE_OUTPUTPATH)));
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the right text button falls through to finish with no result
        // set, so the caller sees a cancel.
        if (v.getId() == R.id.text_right) {
            try {
                PreferenceStore.put(PreferenceKey.SETTINGS_PREVIEW_SELECTED, true, true);
            } catch (InvalidClassException e) {
                // If the preference cannot be written, the screen stays open and no result is set.
                return;
            }
            setResult(RESULT_OK);
        }
        finish();
    }
}
