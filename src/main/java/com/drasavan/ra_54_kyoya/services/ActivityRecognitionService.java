/*
 * A sticky started service that works only when Google Play services is present. On its first
 * start it loads the saved geofence list into the static geoList, requests activity recognition
 * updates every 30 seconds for delivery to ReceiveActivityIntentService, and registers a receiver
 * that keeps the static okayBattery flag in step with battery low and okay broadcasts. Later
 * starts return early while a client exists or inProgress is set, and onDestroy removes the
 * updates and the receiver. geoList, okayBattery, movingCount and stayCount are public static so
 * that other code can read them; the two counters are never changed here.
 */
package com.drasavan.ra_54_kyoya.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.RepeatAppApplication;
import com.drasavan.ra_54_kyoya.xmlclass.GeofencingData;
import com.drasavan.ra_54_kyoya.xmlclass.GeofencingList;

public class ActivityRecognitionService extends Service{

    /**
     * Replaced by a new list on each start that finds non-empty saved text; otherwise it keeps its
     * old value, which may still be null.
     */
    public static GeofencingList geoList;

    /**
     * Starts as true, turns false on ACTION_BATTERY_LOW and turns true again on
     * ACTION_BATTERY_OKAY.
     */
    public  static Boolean okayBattery = true;
    public static int movingCount = 0;
    public static int stayCount = 0;


    private Context context;

    /**
     * 30000 ms, that is 30 seconds, passed as the detection interval to requestActivityUpdates.
     */
    private final long DETECTION_INTERVAL = 30000L;

    private ActivityRecognitionClient activityClient;

    // Set to true once activity updates have been requested
    private Boolean inProgress;

    // Receiver used for the battery okay / low events
    private BroadcastReceiver BatteryReceiver;

    // PendingIntent that delivers activity recognition results
    private PendingIntent callbackIntent;

    // Whether Google Play services is available
    private Boolean servicesAvailable = false;

    private FileManager filemanager;

    public  ActivityRecognitionService() {
        this.context = RepeatAppApplication.getContext();
        this.activityClient = null;
        this.callbackIntent = null;
        this.servicesAvailable = this.inProgress = false;
        this.filemanager = null;

        this.BatteryReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {

                if(intent != null){
                    String action = intent.getAction();
                    if(action != null){
                        // Only the action is examined, so any action other than
                        // ACTION_BATTERY_LOW, including ACTION_BATTERY_OKAY, sets the flag back to
                        // true.
                        okayBattery = !action.equals(Intent.ACTION_BATTERY_LOW);
                    }
                }

            }
        };
    }

    public void onCreate(){
        super.onCreate();
        this.context = RepeatAppApplication.getContext();;
        this.inProgress = false;
        // Availability is checked once per service instance; when it is false, every
        // onStartCommand returns before anything is registered.
        this.servicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.context = RepeatAppApplication.getContext();
        // This guard limits the setup to a single run: inProgress stays true from the first full
        // start until onDestroy.
        if(!this.servicesAvailable || this.activityClient != null || inProgress)
            return Service.START_STICKY;

        if(this.filemanager == null){
            this.filemanager = new FileManager(this.context);
        }

        if(filemanager.fileExists(this.context.getString(R.string.geo_list))){
            // Only the first line of the file is used. It holds comma-separated entries of the
            // form key/latitude/longitude/radius, for example "shop1/35.0/139.0/100".
            String geoText = this.filemanager.getStringToText(this.context.getString(R.string.geo_list)).get(0);

            String[] lines = null;
            String[] values = null;

            if(geoText != null && !geoText.equals("")){
                geoList = new GeofencingList();
                lines = geoText.split(",");
                for (String line : lines){
                    // An entry with fewer than four parts throws inside this try and is skipped,
                    // and the partly filled data object is discarded.
                    try {
                        GeofencingData data = new GeofencingData();

                        values = line.split("/");
                        data.setGeo_key(values[0]);
                        data.setGeo_latitude(values[1]);
                        data.setGeo_longitude(values[2]);
                        data.setGeo_radius(values[3]);
                        geoList.setGeofencing_data(data);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

            }
        }



        if (activityClient == null) {

            // Request activity recognition updates
            Intent eIntent = new Intent(context, ReceiveActivityIntentService.class);
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time, so
            // removeActivityUpdates in onDestroy matches the one registered here.
            callbackIntent = PendingIntent.getService(context, 0, eIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            activityClient = ActivityRecognition.getClient(context);

            activityClient.requestActivityUpdates(DETECTION_INTERVAL, callbackIntent);
        }
        inProgress = true;
        IntentFilter intentFilter = new IntentFilter();

        // Both actions are registered so that the flag can switch in either direction.
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);

        // The battery broadcasts come from the system, so the receiver is registered with the context.
        registerReceiver(BatteryReceiver, intentFilter);

        return Service.START_STICKY;
    }

    public void onDestroy(){
        this.inProgress = false;
        // The receiver and the activity updates are registered only on the path that creates a
        // client, so they are removed only in that case.
        if(servicesAvailable && activityClient != null){
            try {
                activityClient.removeActivityUpdates(callbackIntent);
                unregisterReceiver(BatteryReceiver);
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                this.callbackIntent = null;
                this.activityClient = null;
            }
        }

        super.onDestroy();
    }
}
