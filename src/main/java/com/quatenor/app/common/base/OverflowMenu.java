/*
 * Holds the item type that ActionPopupWindow lists: a fixed title and an optional icon resource
 * set afterwards.
 */
package com.quatenor.app.common.base;

/**
 * The items of a top bar's overflow menu (ActionPopupWindow).
 */
public class OverflowMenu {

    /** A menu item: its title and icon. */
    public static class PopupMenuItem {

        private final String title;
        /**
         * Stays 0 until setIcon, and an icon of 0 shows no drawable.
         */
        private int icon;

        public PopupMenuItem(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }
    }
}
