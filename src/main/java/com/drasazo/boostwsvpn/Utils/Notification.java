/*
 * Posts a single app notification that opens HomeActivity in a fresh task when tapped. It creates
 * the notification channel first on Android 8 and later.
 */
package com.drasazo.boostwsvpn.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.drasazo.boostwsvpn.HomeActivity;
import com.drasazo.boostwsvpn.R;

public class Notification {

    private static final String CHANNEL_ID = "CHANNEL_ID";
    /**
     * A fixed id, so each new message replaces the one already shown instead of adding another.
     */
    private static final int NOTIFY_ID = 1;

    public static void setNotify(Context context, String message) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, HomeActivity.class);
        // NEW_TASK with CLEAR_TASK starts HomeActivity in a cleared task. NEW_TASK is also needed
        // when the context is not an activity.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent intent;

        // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        } else {

            intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.logotype_128)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(intent)
                .setContentTitle("DrasaZo VPN")
                .setContentText(message);

        // On API 26 and later the channel must exist before notify, or the notification is not
        // shown.
        createChannelIfNeeded(notificationManager);

        notificationManager.notify(NOTIFY_ID, builder.build());

    }

    public static void createChannelIfNeeded(NotificationManager manager) {

        if(android.os.Build.VERSION.SDK_INT  >= android.os.Build.VERSION_CODES.O) {

            // The channel name is the same as its id. Creating a channel that already exists is
            // allowed, so calling this for every notification does no harm.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);

            manager.createNotificationChannel(notificationChannel);

        }

    }

}
