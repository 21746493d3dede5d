/*
 * Started service that registers geofences for the entries in ActivityRecognitionService.geoList,
 * with ENTER and EXIT transitions delivered to ReceiveLocationIntentService through a
 * PendingIntent. onCreate records whether Google Play services are available. onStartCommand calls
 * addGeofence at most once per service instance, guarded by inProgress, which onDestroy clears.
 * addGeofence first removes the geofences registered under the same PendingIntent, so each
 * registration replaces the earlier set instead of adding to it.
 */
package com.drasavan.ra_54_kyoya.services;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.drasavan.ra_54_kyoya.RepeatAppApplication;
import com.drasavan.ra_54_kyoya.xmlclass.GeofencingData;
import com.drasavan.ra_54_kyoya.xmlclass.GeofencingList;

import java.util.ArrayList;

public class LocationInformationService extends Service {

    /**
     * 24 hours times DateUtils.HOUR_IN_MILLIS (3,600,000) gives 86,400,000 ms, after which each
     * geofence expires unless it is registered again.
     */
    private static final long GEOFENCE_EXPIRATION_IN_HOURS = 24;
    private static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = GEOFENCE_EXPIRATION_IN_HOURS * DateUtils.HOUR_IN_MILLIS;
    private final float DISPLACEMENT = 25.0f;

    private Context context = RepeatAppApplication.getContext();
    private GeofencingRequest geoFencingRequest = null;
    private Boolean servicesAvailable = false;
    private Boolean inProgress = false;
    private ArrayList<Geofence> geofences = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    public LocationInformationService()
    {
        super();
        context = RepeatAppApplication.getContext();
        geoFencingRequest = null;
        servicesAvailable = false;
        inProgress = false;
        geofences = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = RepeatAppApplication.getContext();
        inProgress = false;
        servicesAvailable = (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Once registration has been attempted, repeated startService calls do nothing. inProgress
        // is set even when addGeofence added no geofences.
        if (servicesAvailable && !inProgress) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without permission, returns START_STICKY_COMPATIBILITY and leaves inProgress
                // false, so a later start tries again.
                return START_STICKY_COMPATIBILITY;
            }
            addGeofence();
            inProgress = true;
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        inProgress = false;
        super.onDestroy();
    }

    private void addGeofence(){

        if (servicesAvailable)
        {
            Intent actIntent = new Intent(this, ReceiveLocationIntentService.class);

            // Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent on every
            // call, which lets removeGeofences below clear the set registered earlier.
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, actIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            LocationServices.getGeofencingClient(context).removeGeofences(pendingIntent);

            GeofencingList geoList = ActivityRecognitionService.geoList;
            // A null or empty list leaves the earlier geofences removed and registers none.
            if (geoList != null && geoList.size() > 0) {
                geofences = new ArrayList<>();
                for (GeofencingData geo : geoList.getGeofencing_data()) {
                    if (geo != null) {
                        // Entries with a blank latitude, longitude or radius are skipped.
                        // Non-blank values that are not numbers make parseDouble or parseFloat
                        // throw NumberFormatException, and nothing here catches it.
                        if (!geo.getGeo_latitude().trim().equals("") && !geo.getGeo_longitude().trim().equals("") && !geo.getGeo_radius().trim().equals("")) {
                            double lat = Double.parseDouble(geo.getGeo_latitude());
                            double lng = Double.parseDouble(geo.getGeo_longitude());
                            float rad = Float.parseFloat(geo.getGeo_radius());
                            Geofence.Builder builder = new Geofence.Builder();
                            // The geo_key becomes the request id, which
                            // ReceiveLocationIntentService reads back from the triggering geofence
                            // and sends to the server.
                            builder = builder.setRequestId(geo.getGeo_key());
                            builder = builder.setCircularRegion(lat, lng, rad);
                            builder = builder.setExpirationDuration(GEOFENCE_EXPIRATION_IN_MILLISECONDS);
                            builder = builder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT);
                            geofences.add(builder.build());
                        }
                    }
                }
                if (geofences != null && geofences.size() > 0)
                {
                    // INITIAL_TRIGGER_ENTER | INITIAL_TRIGGER_EXIT lets a fence fire at
                    // registration time if the device is already inside or outside it.
                    geoFencingRequest = new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT).addGeofences(geofences).build();
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    LocationServices.getGeofencingClient(context).addGeofences(geoFencingRequest, pendingIntent);
                }
            }
        }
    }
}
