/*
 * A focusable, full-width popup inflated from avatar_pick_popup. The take-photo and pick-photo
 * buttons report to the caller's listener, and nothing here closes the popup after those taps.
 * Cancel dismisses the popup directly.
 */
package com.quatenor.app.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quatenor.app.R;

/**
 * The popup that offers to take a photo or pick one from the gallery for the avatar. Both
 * buttons report to the listener by their ids btn_take_photo and btn_pick_photo.
 */
public class AvatarPickPopup extends PopupWindow {

    public AvatarPickPopup(Activity context, View.OnClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.avatar_pick_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.btn_take_photo).setOnClickListener(listener);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(listener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Colour 0 is fully transparent, so the inflated layout's own look shows with nothing
        // behind it.
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
