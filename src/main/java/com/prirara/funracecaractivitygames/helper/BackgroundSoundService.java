/*
 * Loops a background music asset inside a foreground service, with static helpers to start and
 * stop it. startMe cancels any pending delayed stop and starts the service only when it is not
 * already running. stopMe posts stopService 500 ms later on a static Handler and Runnable that are
 * shared by all calls. onCreate shows an ongoing notification and enters the foreground,
 * onStartCommand plays the asset named in the extra, and onDestroy releases the player.
 */
package com.prirara.funracecaractivitygames.helper;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.prirara.funracecaractivitygames.R;
import com.prirara.funracecaractivitygames.activities.MainActivity;
import com.prirara.funracecaractivitygames.utility.AppUtility;

public class BackgroundSoundService extends Service {
    public static final String ARG_BACKGROUND_MUSIC = "arg_background_music";
    /**
     * The player is created in onStartCommand and stays null when no music name arrived, which is
     * why onDestroy checks it before releasing.
     */
    MediaPlayer player;
    private String backgroundMusic;
    /**
     * These fields are static so that startMe can cancel what stopMe posted; both stay null until
     * the first stopMe.
     */
    public static Handler mServiceHandlerStop = null;
    public static Runnable mServiceStopRunnable = null;

    public static final String TAG = "BackgroundSoundService";


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public IBinder onUnBind(Intent arg0) {
        return null;
    }


    public void onStop() {

    }

    public void onPause() {

    }

    @Override
    public ComponentName startForegroundService(Intent service) {
        return super.startForegroundService(service);
    }

    @Override
    public void onLowMemory() {

    }

    /**
     * Uses the fixed id channelid. The channel is built with IMPORTANCE_HIGH but lowered to
     * IMPORTANCE_NONE before it is registered. It is called only on Android O or later.
     */
    private String getNotificationChannel(NotificationManager notificationManager) {
        String channelId = "channelid";
        String channelName = getResources().getString(R.string.app_name);
        @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_NONE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }

    public static void startMe(Context context, String backgroundMusic) {
        try {
            if (mServiceHandlerStop != null)
                mServiceHandlerStop.removeCallbacks(mServiceStopRunnable);

            Intent intent = new Intent(context, BackgroundSoundService.class);
            intent.putExtra(ARG_BACKGROUND_MUSIC, backgroundMusic);
            // When the service is already running no intent is sent, so a different
            // backgroundMusic passed here does not replace the track that is playing.
            if (!AppUtility.isServiceRunning(context, BackgroundSoundService.class))
                ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }
    }

    // The stop is delayed so that a following startMe can cancel it.
    public static void stopMe(final Context context) {
        try {
            if (mServiceStopRunnable == null) {
                mServiceStopRunnable = new Runnable() {
                    @Override
                    public void run() {
                        context.stopService(new Intent(context, BackgroundSoundService.class));
                    }
                };
                // new Handler() binds to the calling thread's Looper. If the first stopMe comes
                // from a thread without one, the constructor throws and the catch below swallows
                // it.
                mServiceHandlerStop = new Handler();

            }
            // Example: stopMe at 0 ms followed by startMe at 300 ms removes the post, and playback
            // continues. A startMe at 600 ms finds the service stopped and starts it again.
            mServiceHandlerStop.postDelayed(mServiceStopRunnable, 500);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = "";
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            channelId = getNotificationChannel(notificationManager);
        }

        Notification notification =
                new NotificationCompat.Builder(this, channelId)
                        .setOngoing(true)
                        .setSmallIcon(R.mipmap.kindergarten_pro)
                        .setContentText(getResources().getString(R.string.app_name))
                        .setContentIntent(pendingIntent)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();

        // Calling startForeground here, in onCreate, puts the service in the foreground promptly
        // after startForegroundService, as that start method requires.
        startForeground(1337, notification);


    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop();
            player.release();
        }

        stopForeground(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        }

    }

    @Override
    public void onStart(Intent intent, int startId) {

        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // START_STICKY restarts come back with a null intent. In that case, as with a missing
            // or empty extra, nothing plays, but the service stays in the foreground.
            if (intent != null && intent.hasExtra(ARG_BACKGROUND_MUSIC)) {
                backgroundMusic = intent.getStringExtra(ARG_BACKGROUND_MUSIC);
                if (backgroundMusic != null && !backgroundMusic.isEmpty()) {
                    // With the name bg.mp3 the path is fileDirectoryPath() followed by
                    // Assets/bg.mp3. MediaPlayer.create returns null on failure, and the exception
                    // that setLooping then throws is caught and logged.
                    player = MediaPlayer.create(this, new AssetsHelper(this).stringToUri(new AssetsHelper(this).fileDirectoryPath() + "Assets/" + backgroundMusic));
                    player.setLooping(true);
                    player.setVolume(100, 100);
                    player.start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.toString());
        }
        return (START_STICKY);

    }
}
