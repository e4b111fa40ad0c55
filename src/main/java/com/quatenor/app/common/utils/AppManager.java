/*
 * Lifecycle callbacks add each created activity to a list and drop it when it is destroyed, so
 * finishAllActivities can close every open screen. Notifications go through one private notify
 * that ensures the channel and builds a notification whose tap starts an activity in a new task.
 * notifyEvent broadcasts a kind of change for open screens to react to. One instance, created with
 * the class, holds the list; currentPage is static state set from outside.
 */
package com.quatenor.app.common.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quatenor.app.R;
import com.quatenor.app.common.AccountHelper;
import com.quatenor.app.ui.SystemmessageActivity;
import com.quatenor.app.ui.chatting.ChattingActivity;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open screens (registered as the application's activity lifecycle callbacks),
 * so that they can be closed all at once, as on logout; tells of new messages by notification
 * and of changed data by broadcast.
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {

    private static final AppManager instance = new AppManager();

    /** Sent by notifyEvent with the int extra "event": 35 chat messages, 37 system notices. */
    public static final String ACTION_EVENT = "com.quatenor.app.event";
    private static final String CHANNEL_ID = "messages";

    /**
     * Changed only by onActivityCreated, onActivityDestroyed and finishAllActivities; it holds the
     * activities themselves until they are destroyed or cleared.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    /** The page the user is on, by the numbers of notifyEvent (36 the new friends). */
    private static int currentPage;

    public static AppManager getInstance() {
        return instance;
    }

    public void finishAllActivities() {
        // Loops over a copy, so a destroy callback that removes an entry can't change the list
        // under the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Cleared at once rather than after each destroy; the later removals then find nothing.
        activities.clear();
    }

    public static void setCurrentPage(int page) {
        currentPage = page;
    }

    /** Tells the open screens that data of the kind changed (ACTION_EVENT). */
    public static void notifyEvent(int event) {
        AccountHelper.getContext().sendBroadcast(new Intent(ACTION_EVENT).putExtra("event", event));
    }

    /** Shows a system notice; the notification opens the system message list. */
    public void notifyMessage(Context context, ECMessage msg) {
        // The message body must be a text body, or the cast fails. Id 1 means each new notice
        // replaces the previous one.
        notify(context, 1, context.getString(R.string.system_message),
                ((ECTextMessageBody) msg.getBody()).getMessage(), new Intent(context, SystemmessageActivity.class));
    }

    /**
     * Shows a chat message, one notification per session; it opens the chat.
     *
     * @param type the message type's ordinal
     */
    public void showChatNotification(Context context, String text, String title, String sessionId, int type) {
        if (type != ECMessage.Type.TXT.ordinal()) {
            // Other types show a name from the array, indexed by ordinal, so the array needs one
            // entry per ECMessage.Type.
            text = context.getResources().getStringArray(R.array.message_type_names)[type];
        }
        // The session's hash is both the notification id and the PendingIntent request code, so
        // each session gets one notification with its own intent. A session id starting with "g"
        // or "G" sets EXTRA_SINGLE false.
        notify(context, sessionId.hashCode(), title, text, new Intent(context, ChattingActivity.class)
                .putExtra(ChattingActivity.EXTRA_SESSION_ID, sessionId)
                .putExtra(ChattingActivity.EXTRA_NICKNAME, title)
                .putExtra(ChattingActivity.EXTRA_SINGLE, !sessionId.toLowerCase().startsWith("g")));
    }

    private void notify(Context context, int id, String title, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists is allowed, so this runs for every notification.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        // NEW_TASK is needed because the context may not be an activity; UPDATE_CURRENT puts the
        // latest extras into a reused PendingIntent.
        manager.notify(id, new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
