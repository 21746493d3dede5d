/*
 * Runs once when the app process starts. On Android 8.0 and later it registers the default
 * notification channel that GeofenceReceiver's builder uses. It also enables WebView cookies,
 * keeps the application context in a static field for getContext, and clears cached XML data
 * through DBHelper so the next access fetches fresh data. Database errors are only logged, so
 * startup continues.
 */
package com.drasavan.ra_54_kyoya;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.multidex.MultiDexApplication;

public class RepeatAppApplication extends MultiDexApplication{

	private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

		// Android 8.0 以上の場合
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			// チャンネルの作成
			String[] notificationChannelIds = new String[]{getString(R.string.default_notification_channel_id)};
			// The ids and names arrays are paired by index and must have equal lengths.
			String[] notificationChannelNames = new String[]{getString(R.string.default_notification_channel_name)};

			// システムサービスにNotificationManagerのインスタンスを要求
			NotificationManager nm = getSystemService(NotificationManager.class);

			if(nm != null){
				// 既にチャンネルがシステムに登録されているかどうかを判定する
				for(int i = 0; i < notificationChannelIds.length; i++){
					// Creation is skipped when the channel already exists, which leaves its
					// current settings unchanged.
					if(nm.getNotificationChannel(notificationChannelIds[i]) == null){

						// IMPORTANCE_HIGH allows heads-up display. Once a channel exists, the app
						// cannot change its importance.
						NotificationChannel channel = new NotificationChannel(notificationChannelIds[i], notificationChannelNames[i], NotificationManager.IMPORTANCE_HIGH);
						channel.setDescription("Notification Channel for " + notificationChannelNames[i]);

						nm.createNotificationChannel(channel);
					}
				}
			}

		}

		//WebViewのクッキーを利用可能にするためCookieManagerの初期設定が必要
		CookieSyncManager.createInstance(this.getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

        // getContext returns null until this line has run.
        RepeatAppApplication.context = this.getApplicationContext();

        // Any failure while clearing the XML data is logged, and startup continues.
        try{
            DBHelper sdb = new DBHelper(RepeatAppApplication.context);

            // アプリ起動時にxmlファイルのデータを削除、次のアクセスで最新データ更新
            sdb.dropXML();

            sdb.close();

        } catch (Exception e) {
            Log.d("app startup",e.toString());
        }

    }

    public static Context getContext(){
        return RepeatAppApplication.context;
    }


}
