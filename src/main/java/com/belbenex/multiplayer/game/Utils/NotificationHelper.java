/*
 * Posts a local notification that opens Activity_GameScreen when tapped. Each createNotification
 * call rebuilds the builder, fetches the notification manager and, on Android 8.0 and later,
 * registers a high-importance channel with lights and vibration before posting. The builder and
 * manager fields are overwritten on every call, so nothing from an earlier call carries over.
 */
package com.belbenex.multiplayer.game.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.belbenex.multiplayer.game.Activities.Activity_GameScreen;
import com.belbenex.multiplayer.game.R;

public class NotificationHelper {

    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private Context mContext;

    public NotificationHelper(Context context) {
        mContext = context;
    }

    //*********  Create notification  *********
    public void createNotification(String title, String aMessage, int notificationId) {
        Intent resultIntent = new Intent(mContext, Activity_GameScreen.class);

        resultIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent,
        // updating it in place rather than creating another.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ic_launcher);

        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setSmallIcon(R.drawable.noti_icon);
        mBuilder.setLargeIcon(icon);
        // Auto-cancel is off, so tapping the notification opens the screen but leaves the
        // notification showing.
        mBuilder.setContentTitle(title).setContentText(aMessage).setAutoCancel(false).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setContentIntent(resultPendingIntent);
        mNotificationManager = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel whose id already exists does not add another, so repeated calls
            // keep the single channel "10001".
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The pattern alternates wait and vibrate times in milliseconds, starting with a wait:
            // wait 100, vibrate 200, wait 300, and so on.
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // Always posted with id 0, so a new notification replaces the previous one
        String tag = null;
        mNotificationManager.notify(
                tag,
                0,
                mBuilder.build());

    }
}
