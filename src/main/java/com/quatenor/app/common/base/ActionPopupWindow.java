/*
 * Shows a list of menu items as a dropdown under an anchor view. setMenuItems fills the list,
 * setOnMenuItemClickListener receives each tap with the item's index into that array, and showMenu
 * places the popup by dp offsets.
 */
package com.quatenor.app.common.base;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A top bar's overflow menu: a list of items under the anchor; a tap reports the item's position.
 */
public class ActionPopupWindow extends PopupWindow {

    private final ListView listView;

    /**
     * The list is the whole content and the popup sizes to it; being focusable and
     * outside-touchable lets a tap outside close it.
     */
    public ActionPopupWindow(Context context) {
        super(context);
        listView = new ListView(context);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFF393A3F));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setMenuItems(final OverflowMenu.PopupMenuItem[] items) {
        // A plain ArrayAdapter would show each item's toString, so getView sets the title, white
        // text and left icon from the item itself.
        listView.setAdapter(new ArrayAdapter<OverflowMenu.PopupMenuItem>(getContentView().getContext(),
                android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setText(items[position].getTitle());
                view.setTextColor(0xFFFFFFFF);
                // An icon of 0 leaves that side without a drawable.
                view.setCompoundDrawablesWithIntrinsicBounds(items[position].getIcon(), 0, 0, 0);
                return view;
            }
        });
    }

    public void setOnMenuItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /** Shows the menu below the anchor, moved by x and y dp. */
    public void showMenu(View anchor, float x, float y) {
        // The dp offsets become pixels by the display density and are truncated, so an x of 10 at
        // density 3 moves the popup 30 px right.
        float density = anchor.getResources().getDisplayMetrics().density;
        showAsDropDown(anchor, (int) (x * density), (int) (y * density));
    }

    public boolean isMenuShowing() {
        return isShowing();
    }

    public void dismissMenu() {
        dismiss();
    }
}
