/*
 * A full-width focusable popup inflated from share_popup. All four share buttons report to one
 * listener, which tells them apart by view id, and nothing here dismisses the popup after a tap.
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
 * The share choices at the bottom of the screen: WeChat, WeChat moments, QQ and QQ zone. Taps
 * go to the listener by the buttons' ids.
 */
public class SharePopupWindow extends PopupWindow {

    public SharePopupWindow(Activity activity, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.share_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        for (int id : new int[]{R.id.share_wechat, R.id.share_friendcircle, R.id.share_QQ, R.id.share_QQzone}) {
            view.findViewById(id).setOnClickListener(listener);
        }
        // 0xFFFFFFFF is opaque white, shown behind the inflated layout.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }
}
