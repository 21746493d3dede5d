/*
 * A Firebase JobDispatcher job that rebuilds the geofences from the saved list. It first removes
 * every geofence tied to the shared broadcast PendingIntent, then adds one 24-hour circular
 * geofence with enter and exit transitions for each valid saved entry, all delivered to
 * GeofencingBroadcastReceiver. onRunJob asks for a retry when Google Play services is missing or
 * fine-location permission is not granted. Otherwise it reports success without waiting for the
 * remove and add tasks to complete. getPendingIntent builds the same PendingIntent for both
 * removal and registration, which is what lets the removal match earlier registrations.
 */
package com.drasavan.ra_54_kyoya.services;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.drasavan.ra_54_kyoya.FileManager;
import com.drasavan.ra_54_kyoya.R;
import com.drasavan.ra_54_kyoya.RepeatAppApplication;
import com.drasavan.ra_54_kyoya.xmlclass.GeofencingData;
import com.drasavan.ra_54_kyoya.xmlclass.GeofencingList;

import java.util.ArrayList;

public class GeofencingSettingJobService extends SimpleJobService {

    public static final String TAG = "repeatapp_geofencing_setting_job_Service_tag";

    // Geofencing request to register
    private GeofencingRequest geoFencingRequest = null;

    // Application context
    private Context context;

    // Whether Google Play services is available
    private Boolean servicesAvailable = false;

    // Geofences to register
    private ArrayList<Geofence> geofences;

    /**
     * The application context is captured when the job object is constructed and used for every
     * check and client.
     */
    public GeofencingSettingJobService() {
        this.context = RepeatAppApplication.getContext();
        this.geoFencingRequest = null;
        this.geofences = null;

        this.servicesAvailable = false;
    }

    @Override
    public int onRunJob(JobParameters job) {
        // Availability is checked again on every run, replacing the false set in the constructor.
        this.servicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS;

        if(!this.servicesAvailable)
            return SimpleJobService.RESULT_FAIL_RETRY;

        // RESULT_FAIL_RETRY lets the dispatcher reschedule the job; because this check runs first,
        // a missing permission leaves the existing geofences untouched.
        if (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return SimpleJobService.RESULT_FAIL_RETRY;
        }

        addGeofence();
        return SimpleJobService.RESULT_SUCCESS;
    }


    private static final long GEOFENCE_EXPIRATION_IN_HOURS = 24;

    /**
     * 24 * 60 * 60 * 1000 = 86400000 ms, so each fence expires one day after it is registered
     * unless the job runs again.
     */
    private static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS =
            GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;

    private void addGeofence(){

        FileManager filemanager = new FileManager(this.context);

        if(this.servicesAvailable){

            PendingIntent pIntent = getPendingIntent();

            // Removal happens before the file is parsed, so a missing or empty list, or one with
            // no valid entries, leaves no geofences registered at all.
            GeofencingSettingJobService.removeGeofences(pIntent);

            String geoText;
            String[] lines = null;
            String[] values = null;
            GeofencingData data;

            GeofencingList geofencing_list = null;



            if(filemanager.fileExists(this.context.getString(R.string.geo_list))){
                // The first line holds comma-separated key/lat/lng/radius entries; an entry that
                // does not split into exactly four parts, such as "a/35.6/139.7", is skipped.
                geoText = filemanager.getStringToText(this.context.getString(R.string.geo_list)).get(0);

                if(geoText != null && !geoText.equals("")){

                    geofencing_list = new GeofencingList();
                    lines = geoText.split(",");
                    for (String line : lines){
                        data = new GeofencingData();

                        values = line.split("/");
                        if(values.length == 4) {
                            data.setGeo_key(values[0]);
                            data.setGeo_latitude(values[1]);
                            data.setGeo_longitude(values[2]);
                            data.setGeo_radius(values[3]);
                            geofencing_list.setGeofencing_data(data);
                        }
                    }

                }
            }

            Geofence.Builder g_builder = null;

            if(geofencing_list != null && geofencing_list.size() > 0){
                this.geofences = new ArrayList<Geofence>();
                double lat;
                double lng;
                float rad;

                for(GeofencingData geo : geofencing_list.getGeofencing_data()){
                    // Entries whose coordinates or radius are blank are skipped; all other values
                    // must parse as numbers, because parseDouble and parseFloat throw
                    // NumberFormatException otherwise.
                    if(geo != null && !geo.getGeo_latitude().trim().equals("") && !geo.getGeo_longitude().trim().equals("") && !geo.getGeo_radius().trim().equals("")){

                        lat = Double.parseDouble(geo.getGeo_latitude());
                        lng = Double.parseDouble(geo.getGeo_longitude());
                        rad = Float.parseFloat(geo.getGeo_radius());

                        g_builder = new Geofence.Builder();
                        // The request id is the saved key, which GeofencingBroadcastReceiver later
                        // sends to the server as "c".
                        g_builder.setRequestId(geo.getGeo_key())
                                .setCircularRegion(lat, lng, rad)
                                .setExpirationDuration(GEOFENCE_EXPIRATION_IN_MILLISECONDS) //何時間アクティブにするか、
                                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);

                        this.geofences.add(g_builder.build());
                    }
                }

                if(this.geofences != null && this.geofences.size() > 0){

                    // One request holds every fence built above.
                    this.geoFencingRequest = new GeofencingRequest.Builder()
                            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL)
                            .addGeofences(this.geofences)
                            .build();
                    // The permission is checked again right before adding; when it is missing, the
                    // method returns after the old fences have already been removed.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }


                    GeofencingClient geofencingClient = LocationServices.getGeofencingClient(this.context);

                    geofencingClient.addGeofences(this.geoFencingRequest, pIntent);

                }
            }

        }

    }

    /**
     * Removes all geofences registered with the shared broadcast PendingIntent, using a client
     * built from the application context.
     */
    public static void removeGeofences(PendingIntent requestIntent){

        Context context = RepeatAppApplication.getContext();

        // Instantiate a Geofence client
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

        geofencingClient.removeGeofences(GeofencingSettingJobService.getPendingIntent());

    }

    public static PendingIntent getPendingIntent(){
        Context context = RepeatAppApplication.getContext();
        Intent intent = new Intent(context, GeofencingBroadcastReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent for an equal
        // intent on every call, so removal matches the one used when adding.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
