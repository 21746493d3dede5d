/*
 * IntentService that receives activity recognition results and uses them to start or stop
 * LocationInformationService. Each intent carrying a result is handled on the IntentService worker
 * thread. The most probable activity is passed to showStatus, then the okayBattery flag of
 * ActivityRecognitionService decides whether geofence registration is started or the geofence
 * service is stopped.
 */
package com.drasavan.ra_54_kyoya.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.drasavan.ra_54_kyoya.RepeatAppApplication;

public class ReceiveActivityIntentService extends IntentService {

    private String TAG = ReceiveActivityIntentService.class.getSimpleName();
    private Context context = RepeatAppApplication.getContext();
    private Handler handler = null;

    public ReceiveActivityIntentService() {
        super("ReceiveActivityIntentService");
        context = RepeatAppApplication.getContext();
        // Created in the constructor, so it is tied to the looper of the thread that builds the
        // service rather than to the worker thread that runs onHandleIntent.
        handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        context = RepeatAppApplication.getContext();
        // Intents without an ActivityRecognitionResult are ignored and leave
        // LocationInformationService as it was.
        if (ActivityRecognitionResult.hasResult(intent)) {
            // 認識結果を格納
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            DetectedActivity mostProbableActivity = result.getMostProbableActivity();
            showStatus(mostProbableActivity.getConfidence(), mostProbableActivity.getType());
            if (ActivityRecognitionService.okayBattery)
            {
                Intent geoIntent = new Intent(context, LocationInformationService.class);
                // Starting an already running LocationInformationService only calls its
                // onStartCommand again, where inProgress prevents a second registration.
                startService(geoIntent);
            }
            else
            {
                Intent geoIntent = new Intent(context, LocationInformationService.class);
                stopService(geoIntent);
            }
        }
    }

    private void showStatus(int confidence, int type) {
    }

    // Toast表示のためのRunnable
    private class DisplayToast implements Runnable{
        public String message = null;

        public DisplayToast(String message){
            this.message = message;
        }

        public void run(){
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
