/*
 * A single callback with no arguments; implementers read any new state themselves.
 */
package com.quatenor.app.ui;

/**
 * Told by ConversationAdapter each time it reloads the conversations.
 */
public interface OnConversationChangedListener {
    void onConversationChanged();
}
