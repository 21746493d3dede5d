/*
 * Turns incoming Firebase data messages into a system notification and, optionally, a popup
 * activity. Nothing happens unless the user has notifications enabled for the app. The alert,
 * sound, message and notification id fields are read from the payload into static fields. A
 * timestamp file then suppresses any message that arrives within 10 seconds of the last one
 * recorded. A message that passes builds a notification that opens SplashActivity, with a bundled
 * raw sound or the default tone. If the popup setting in the database is empty or 1, AlertDisplay
 * is also launched with title colors and the message text. Any exception while handling the
 * payload is caught and printed, so the rest of that message is dropped.
 */
package com.drasavan.ra_54_kyoya.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.drasavan.ra_54_kyoya.AlertDisplay;
import com.drasavan.ra_54_kyoya.DBHelper;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.SplashActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {
    /**
     * These public static fields keep the values of the last message handled until the next one
     * overwrites them.
     */
    public static String parseMsg;
    public static String parseAlert;
    public static String parseSnd;
    /**
     * Serves as the notification id. It defaults to 1, so messages that carry no id replace one
     * another's notification.
     */
    private static int wakelockId = 1;
    private static String message = "";
    private static final int VERSION_SDK_INT_LOLLIPOP = 21;
    @Override
    public void onMessageReceived(RemoteMessage remoteMsg) {

        //prameters example: android.support.content.wakelockid: "1",alert: "alert!",sound: "test.mp3",message: "message test"

        FileManager filemanager = null;
        // Stays true unless the 10-second window below suppresses this message.
        boolean isTimeover = true;

        if (isNotificationsEnabled()) {
            if (remoteMsg != null) {
                Map remoteMessage = remoteMsg.getData();

                if (remoteMessage != null) {
                    try {
                        parseAlert = remoteMessage.get("alert") != null ? remoteMessage.get("alert").toString() : "";
                        parseSnd = remoteMessage.get("sound") != null ? remoteMessage.get("sound").toString() : "";
                        message = remoteMessage.get("message") != null ? remoteMessage.get("message").toString() : "";
                        // A non-numeric id throws NumberFormatException. The outer catch handles
                        // it, so no notification is shown.
                        wakelockId = remoteMessage.get("android.support.content.wakelockid") != null ? Integer.parseInt(remoteMessage.get("android.support.content.wakelockid").toString()) : 1;

                        String timeBefore = "";

                        filemanager = new FileManager(getApplicationContext());

                        // Holds the time in milliseconds of the last message that was displayed.
                        if (filemanager.fileExists(getString(R.string.save_pushed_msg))) {
                            timeBefore = filemanager.getStringToText(getString(R.string.save_pushed_msg)).get(0);
                        }
                        long timeAfter = System.currentTimeMillis();

                        if (!timeBefore.equals("")) {
                            // Integer division truncates the gap to whole seconds. With a stored
                            // 1000000, a message at 1010999 gives 10 and is suppressed, while one
                            // at 1011000 gives 11 and is shown. Suppressed messages do not rewrite
                            // the file, so the window stays anchored at the last displayed
                            // message.
                            if ((int) ((timeAfter - Long.parseLong(timeBefore)) / 1000) <= 10) {
                                isTimeover = false;
                            } else {
                                // The old timestamp is replaced by the current time, which starts
                                // a new 10-second window.
                                filemanager.fileDelete(getString(R.string.save_pushed_msg));
                                if (isTimeover) {
                                    filemanager.setStringToText(String.valueOf(timeAfter), getString(R.string.save_pushed_msg));
                                }
                            }
                        } else {
                            // On the first message, or after the file is gone, the current time is
                            // recorded and the message is shown.
                            if (isTimeover) {
                                filemanager.setStringToText(String.valueOf(timeAfter), getString(R.string.save_pushed_msg));
                            }
                        }
                        if (isTimeover) {
                            parseMsg = remoteMessage.get("msg") != null ? remoteMessage.get("msg").toString() : "";
                            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Uri soundUri = null;
                            try {
                                if (parseSnd != null && !parseSnd.equals("")) {
                                    soundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/raw/" + parseSnd.replace(".mp3", ""));
                                }
                            } catch(Exception e) {}

                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            Intent notificationIntent = new Intent(this, SplashActivity.class);
                            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                            NotificationCompat.Builder builder;
                            // Android 8 and later require a notification channel id, so the
                            // builder that takes a channel is used there.
                            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                //Android 8-
                                builder = new NotificationCompat.Builder(this,getString(R.string.default_notification_channel_id));
                            }else{
                                builder = new NotificationCompat.Builder(this);
                            }
                            builder.setContentTitle(getString(R.string.app_name));
                            // Devices below API level 21 get the app icon as the small icon
                            // instead of the push drawable.
                            if(Build.VERSION.SDK_INT < VERSION_SDK_INT_LOLLIPOP) {
                                builder.setSmallIcon(R.mipmap.icon);
                            }else{
                                builder.setSmallIcon(R.drawable.push);
                            }
                            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                            builder.setContentText(message);
                            builder.setWhen(System.currentTimeMillis());
                            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                            // Sound plays only in normal ringer mode. In silent or vibrate mode
                            // the sound is set to null.
                            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                                if (soundUri != null) {
                                    builder.setSound(soundUri);
                                } else {
                                    builder.setSound(defaultSoundUri);
                                }
                            } else {
                                builder.setSound(null);
                            }
                            builder.setAutoCancel(true);
                            builder.setContentIntent(pendingIntent);
                            // Reusing the same id replaces an existing notification with that id
                            // instead of adding a new one.
                            notificationManager.notify(wakelockId, builder.build());
                            DBHelper dbhelper = new DBHelper(getApplicationContext());
                            ArrayList<HashMap<String, String>> popupMasters = dbhelper.selectPopup("1");
                            dbhelper.close();

                            boolean isPopup = false;
                            // The first row's popup value turns the popup on when it is empty or
                            // 1. Any other number turns it off. A non-numeric value throws and is
                            // caught, after the notification has already been posted.
                            if (popupMasters.get(0).get("popup").equals("") || Integer.parseInt(popupMasters.get(0).get("popup")) == 1) {
                                isPopup = true;
                            }

                            if (isPopup) {
                                //--------------------------------------------------------
                                //Alart Display
                                //--------------------------------------------------------
                                String[] setColors = {"#FF8C00", "#ffffff"};
                                // The payload "colors" value is split on "%" into a background
                                // color and a text color. A value without "%" keeps the default
                                // text color.
                                if (remoteMessage.get("colors") != null) {
                                    String[] split = remoteMessage.get("colors").toString().split("%");
                                    setColors[0] = split[0];
                                    if (split.length > 1) setColors[1] = split[1];
                                }
                                // The map is passed as a serializable HashMap extra, which
                                // AlertDisplay reads under the key "values".
                                Map values = new HashMap();
                                values.put("title_bg_color", setColors[0]);
                                values.put("title_color", setColors[1]);
                                values.put("alert", message);
                                Intent newIntent = new Intent();
                                newIntent.setClass(getApplicationContext(), AlertDisplay.class);
                                // NEW_TASK is required to start an activity from a service
                                // context. MULTIPLE_TASK lets each popup open in its own task.
                                newIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                newIntent.putExtra("values", (HashMap) values);
                                // Gives AlertDisplay the same id that the notification was posted
                                // under.
                                newIntent.putExtra("notificationId", wakelockId);
                                getApplicationContext().startActivity(newIntent);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private boolean isNotificationsEnabled()
    {
        // Reflects the user's per-app notification setting. When it is false, onMessageReceived
        // skips all work, including the timestamp update and the popup.
        return NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();
    }
}
