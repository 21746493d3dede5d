/*
 * Turns a broadcast whose "com.parse.Data" extra holds JSON into a status-bar notification and,
 * when the stored popup setting allows it, into an AlertDisplay activity. The msg, alert and sound
 * values are parsed into static fields. The notification gets a raw-resource sound or the default
 * sound, depending on the ringer mode. Its id is read from a file kept by FileManager,
 * incremented, posted and written back. Any exception while building or posting the notification
 * is swallowed by the inner catch, so the popup step still runs. A JSONException anywhere ends the
 * handling with a log line.
 */
package com.drasavan.ra_54_kyoya;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/* ジオフェンス */
public class GeofenceReceiver extends BroadcastReceiver {

    // ログキャットに表示する識別子
    private static final String TAG = "GeofenceReceiver";

    private static Uri url_default = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    /**
     * Counter for notification ids; replaced by the value stored in the geo_notify_id file
     * whenever that file exists, otherwise it continues from its in-memory value.
     */
    private static int notificationId = 0;
    /**
     * The three parsed values are public and static, so they hold the most recent broadcast's data
     * until the next one overwrites them.
     */
    public static String parseMsg = null;
    public static String parseAlert = null;
    public static String parseSnd = null;
    /**
     * Created lazily on the first broadcast that reaches the notification step.
     */
    private FileManager filemanager = null;

    /**
     * ブロードキャストを受け取ったときにコールされます.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            // 通知が許可されていない場合は何もしない
            if(!NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled()){
                // Returning here skips both the notification and the popup.
                return;
            }
            // JSONデータを取得
            String value = intent.getExtras().getString("com.parse.Data");
            // A malformed payload throws JSONException, which the outer catch logs.
            JSONObject json = new JSONObject(value);
            // isNull is true for a missing key as well as a JSON null, so msg and sound become
            // null while alert becomes "", keeping the content text non-null.
            parseMsg = json.isNull("msg") ? null : json.getString("msg");
            parseAlert = json.isNull("alert") ? "" : json.getString("alert");
            parseSnd = json.isNull("sound") ? null : json.getString("sound");

            try {
                // デフォルト通知音
                Uri url_default = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                // 音声ファイル名が指定されている場合
                Uri url = null;
                try {
                    if(parseSnd != null && !parseSnd.equals("")){
                        // .mp3は除去しておく
                        url = Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/raw/" + parseSnd.replace(".mp3", ""));

                    }
                } catch (Exception e) {
                    // On any failure the default notification sound is used instead.
                    url = null;
                }

                // ステータスバーのタップ時に起動するインテントを作成
                Intent pIntent = new Intent(context, SplashActivity.class)
                        .putExtra("msg", parseMsg);

                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent, whose extras are replaced by the latest msg.
                PendingIntent pIntentLaunch
                        = PendingIntent.getActivity(
                        context, 0,
                        pIntent, PendingIntent.FLAG_UPDATE_CURRENT
                );


                // ステータスバーの通知を出す
                NotificationCompat.Builder nc ;
                // From Android 8.0 a builder needs a channel id; RepeatAppApplication.onCreate
                // registers this channel.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    nc = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id));
                }
                else{
                    nc = new NotificationCompat.Builder(context);
                }

                nc.setContentTitle(context.getText(R.string.app_name));
                nc.setContentText(parseAlert);
                nc.setTicker(context.getText(R.string.app_name));

                AudioManager audiomanager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

                // Sound is set only in normal ringer mode; silent and vibrate modes get no sound.
                if(audiomanager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
                    nc.setSound(url != null ? url : url_default);
                }
                else{
                    nc.setSound(null);
                }
                nc.setContentIntent(pIntentLaunch);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    nc.setSmallIcon(R.mipmap.icon);
                }
                else{
                    nc.setSmallIcon(R.drawable.push);
                }
                nc.setAutoCancel(true);
                nc.setWhen(System.currentTimeMillis());

                if(filemanager == null){
                    filemanager = new FileManager(context);
                }
                // The first line of the file holds the last posted id; a non-numeric value throws
                // and the inner catch skips the notification.
                if(filemanager.fileExists(context.getString(R.string.geo_notify_id))){
                    String noti_id = filemanager.getStringToText(context.getString(R.string.geo_notify_id)).get(0);
                    if(noti_id != null){
                         notificationId = Integer.parseInt(noti_id);
                    }
                    else{
                        notificationId = 0;
                    }
                }
                // Example: stored 41 posts id 42; reaching Integer.MAX_VALUE wraps to 1, so posted
                // ids stay between 1 and MAX_VALUE - 1 and each notification is kept separate.
                notificationId++;
                if(notificationId == Integer.MAX_VALUE){
                    notificationId = 1;
                }
                NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                nm.notify(notificationId, nc.build());
                // Saved after posting so the next broadcast continues from this id.
                filemanager.setStringToText(String.valueOf(notificationId), context.getString(R.string.geo_notify_id));
            } catch (Exception e) {
                e.getStackTrace();
            }



            // ポップアップが許可されている場合はポップアップ表示
            DBHelper dbhelper = new DBHelper(context);
            boolean popup_ok = false;
            // Expects at least one row; its "popup" column decides whether AlertDisplay is shown.
            ArrayList<HashMap<String, String>> popup = dbhelper.selectPopup("1");

            dbhelper.close();

            // 値が空か「1」の場合は許可
            popup_ok = (popup.get(0).get("popup").equals("") || Integer.parseInt(popup.get(0).get("popup")) == 1) ? true : false;

            // popup_ok is true when the value is empty or parses to 1; for example, "0" suppresses
            // the popup.
            if(popup_ok){
                // タイトルの背景色と文字色指定がある場合は変更してデータを受け渡す
                String[] colorstr = {"#FF8C00","#ffffff"};
                if(!json.isNull("colors")){
                    String colors = json.getString("colors");
                    // "colors" has the form "background%text". For example, "#000000%#FFFFFF"
                    // gives title_bg_color #000000 and title_color #FFFFFF. Without it, the
                    // default is orange on white; a value without "%" keeps the white text.
                    String[] split = colors.split("%");
                    colorstr[0] = split[0];
                    if (split.length > 1) colorstr[1] = split[1];
                }
                HashMap<String, String> values = new HashMap<String, String>();
                values.put("title_bg_color", colorstr[0]);
                values.put("title_color", colorstr[1]);

                // Unlike parseAlert, this reads "alert" strictly, so a payload without it throws
                // JSONException and no popup starts.
                values.put("alert",json.getString("alert"));


                // The incoming intent is reused, so its original extras reach AlertDisplay along
                // with values and notificationId. NEW_TASK is required to start an activity from a
                // receiver context.
                intent.setClass(context, AlertDisplay.class );
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra( "values", values );
                // This is the id just posted, or the previous value if the notification step
                // failed before incrementing.
                intent.putExtra("notificationId", notificationId);
                context.startActivity( intent );
            }

        } catch (JSONException e) {
            Log.d(TAG, "JSONException: " + e.getMessage());
        }

    }

}
